/*
 * ChildFunction adapter that casts its input to actions.ActionRefundRequested and delegates to
 * ActionApproved.filteredChildrenOf with the reverse flag fixed at construction.
 */
package app.transition.children;

class FilteredChildrenProvider
    implements traversal.ActionRefundRequested.ChildFunction
{

    private final boolean reverse;

    public FilteredChildrenProvider(boolean reverse)
    {
        this.reverse = reverse;
    }

    @Override
    public Iterable getChildren(Object obj)
    {
        return ActionApproved.filteredChildrenOf(reverse, (actions.ActionRefundRequested)obj);
    }
}
