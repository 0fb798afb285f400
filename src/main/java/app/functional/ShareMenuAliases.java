/*
 * Exposes two shared UnitFunction constants: copyMenu holds the companion's ERROR_IGNORER value
 * and shareMenu holds its NO_OP value.
 */
package app.functional;

public abstract class ShareMenuAliases {
   public static final UnitFunction copyMenu = UnitFunction.Companion.getERROR_IGNORER();
   public static final UnitFunction shareMenu = UnitFunction.Companion.getNO_OP();
}
