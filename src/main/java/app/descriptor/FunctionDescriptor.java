/*
 * Declaration descriptor that also implements Descriptor and reports five boolean flags, including
 * a redeclared isSuspend.
 */
package app.descriptor;

import app.common2.Descriptor;

public interface FunctionDescriptor<R> extends DeclarationDescriptor<R>, Descriptor<R> {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();

}
