/*
 * Mesh template for the van: same first two values as Truck, smaller others.
 */
package unnamed;

final class Van extends MeshTemplate {

    Van() {
        super(1, 64, 0.7f, 0.6f, 1.4f);
    }
}
