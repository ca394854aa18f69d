/*
 * Supplies a class member scope whose only member function is a protected, open, parameterless
 * `clone` that returns the containing class's `Any` type.
 */
package builtins

import annotations.Annotations
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.Modality
import descriptors.SimpleFunctionDescriptor
import descriptors.SourceElement
import descriptors.Visibilities
import impl.SimpleFunctionDescriptorImpl
import names.Name
import scopes.AbstractClassMemberScope
import storage.StorageManager
import utils.ClassScopes

class CloneFunctionScope(
        storageManager: StorageManager,
        containingClass: ClassDescriptor
) : AbstractClassMemberScope(storageManager, containingClass) {

    override fun computeMemberFunctions(): List<SimpleFunctionDescriptor> {
        // Builds the descriptor owned by the containing class as a plain declaration with no
        // annotations and no source element.
        val functionDescriptorImpl = SimpleFunctionDescriptorImpl.create(
                containingClass,
                Annotations.EMPTY,
                cloneName, CallableMemberDescriptor.Kind.DECLARATION,
                SourceElement.NO_SOURCE)


        // The dispatch receiver is set to the containing class; every other receiver or parameter
        // slot is null or empty.
        functionDescriptorImpl.initialize(
            null,
            containingClass.thisAsReceiverParameter,
            emptyList(),
            emptyList(),
            emptyList(),
            ClassScopes.of(containingClass).anyType,
            Modality.OPEN,
            Visibilities.PROTECTED
        )

        return listOf(functionDescriptorImpl)
    }

    companion object {
        /**
         * This name is shared by every scope instance for its generated function.
         */
        val cloneName: Name = Name.identifier("clone")
    }
}
