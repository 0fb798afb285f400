package app.functional;

/**
 * Both fields alias shared UnitFunction constants, not callbacks of their own.
 */
public abstract class ShareMenuAliases {
   public static final UnitFunction copyMenu = UnitFunction.ERROR_IGNORER;
   public static final UnitFunction shareMenu = UnitFunction.NO_OP_CALLBACK;
}
