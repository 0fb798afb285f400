package app.base2;

/**
 * Base of the screens that a presenter drives (app.address.PoolProvider); it declares no members.
 */
public interface BaseProvider
{
}
