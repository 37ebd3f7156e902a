/*
 * Holds the single binding variable id used when setting a layout's viewModel.
 */
package res;

/** Data-binding variable ids (BR) of the workbench layouts, as the binder mappers name them. */
public final class BrId {
    public static final int viewModel = 1;

    private BrId() {
    }
}
