/*
 * Holds one keyed entry whose value holder starts from the storage's restored map for that key.
 * While active, saveTo writes its snapshot, and it removes the key when the snapshot is empty.
 */
package app.saver

internal class SavedEntry(storage: SaveableStorage, val key: Any) {
    var active: Boolean = true;

    val valueHolder : SavedValueHolder

    init {
        valueHolder = SavedValueHolder(storage.restored.get(this.key) as Map<Any,Any>?, CanBeSavedLambda(storage) )
    }
    fun saveTo(map: MutableMap<Any?, Any?>)
    {

        if( active ) {
            val newMap  =  valueHolder.snapshot()
             if( newMap.isEmpty())
             {
                 map.remove(key)
             }
             else
             {
                 map.put(key, newMap)

             }
        }
    }



}
