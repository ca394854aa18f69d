/*
 * Adapts ActionApproved.childrenOf to the ChildFunction interface by casting each input to
 * ActionSignatureRequired; INSTANCE is a shared ready-made instance.
 */
package app.transition.children;

import actions.ActionSignatureRequired;

class ChildrenProvider
    implements traversal.ActionRefundRequested.ChildFunction
{

    public static final ChildrenProvider INSTANCE = new ChildrenProvider();

    public ChildrenProvider()
    {
    }

    @Override
    public Iterable getChildren(Object obj)
    {
        return ActionApproved.childrenOf((ActionSignatureRequired)obj);
    }

}
