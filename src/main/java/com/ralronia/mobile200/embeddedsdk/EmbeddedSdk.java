/*
 * Contract for the embedded SDK on top of EmbeddedSdkDefinition. Seven init overloads take a
 * serial number plus different mixes of Context, label, one or more signatures and a lock flag,
 * and each returns an int. Further methods check for rooted devices and emulators and report the
 * version string.
 */
package com.ralronia.mobile200.embeddedsdk;

import android.content.Context;

import com.ralronia.mobile200.embeddedsdk.def.EmbeddedSdkDefinition;

import java.util.List;

public interface EmbeddedSdk extends EmbeddedSdkDefinition {

	public int init(final byte[] serialNumber, final Context context);

	public int init(final byte[] serialNumber, final Context context, final String label);

	public int init(final byte[] serialNumber, final Context context, final List<String> signatures);

    public int init(final byte[] serialNumber, final Context context, final List<String> signatures, final boolean lock);

	public int init(final byte[] serialNumber, final Context context, final String label, final boolean lock);

	public int init(final byte[] serialNumber, final Context context, final String label, final String signature, final boolean lock);
	
    /**
     * Only init overload without a Context parameter.
     */
    public int init(final byte[] serialNumber, final String label, final String signature);
    
	public boolean isRooted();

	public String getVersion();

	public boolean isEmulator(Context context);

}
