/*
 * The bike player model: one appearance, 0.35 wide, 0.7 high, 1.0 long.
 */
package unnamed;

final class Bike extends MeshTemplate {

    Bike() {
        super(1, 64, 0.35f, 0.7f, 1.0f);
    }
}
