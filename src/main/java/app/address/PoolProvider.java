/*
 * Marker interface that adds no members to BaseProvider.
 */
package app.address;

import app.base2.BaseProvider;

public abstract interface PoolProvider extends BaseProvider
{
}
