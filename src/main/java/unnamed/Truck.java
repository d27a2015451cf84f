/*
 * Mesh template for the truck, built from fixed constructor values.
 */
package unnamed;

final class Truck extends MeshTemplate {

    Truck() {
        super(1, 64, 0.8f, 1.0f, 2.0f);
    }
}
