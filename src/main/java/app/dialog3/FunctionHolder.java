/*
 * Keeps a DialogFunction in a single final field typed as a Kotlin Function1.
 */
package app.dialog3;

import kotlin.jvm.functions.Function1;

public final class FunctionHolder
{
    public final Function1 function;

    public FunctionHolder(DialogFunction function)
    {
        this.function = function;
    }
}
