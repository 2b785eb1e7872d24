/*
 * Builds a list of PrefixedPayload results. It copies the given ids, appends the provider's IMEIs,
 * and computes one entry per id, in that order, each with the shared app id and key.
 */
package app.crypto.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs each id of the list, then each IMEI of the device, together with the app id.
 */
class KeyCombiner {

    private final DeviceDataSource provider;
    private final List<String> idList;
    private final String appId;
    private final byte[] key;

    KeyCombiner( DeviceDataSource provider, List<String> idList, String appId, byte[] key ) {
        this.provider = provider;
        this.idList = idList;
        this.appId = appId;
        this.key = key;
    }

    List<byte[]> buildEntries() {
        List<String> ids = new ArrayList<>();
        // A null id list or a null provider adds nothing. Duplicate ids are kept and each gives
        // its own entry.
        if ( idList != null ) {
            ids.addAll( idList );
        }
        if ( provider != null ) {
            ids.addAll( provider.getImeiList() );
        }
        List<byte[]> entries = new ArrayList<>();
        for ( String id : ids ) {
            entries.add( new PrefixedPayload( id, appId, key ).compute() );
        }
        return entries;
    }
}
