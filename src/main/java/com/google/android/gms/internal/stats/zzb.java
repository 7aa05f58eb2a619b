/*
 * Closeable whose close does nothing; one shared instance is built with false and null, and the
 * constructor ignores both.
 */
package com.google.android.gms.internal.stats;

import java.io.Closeable;

public final class zzb implements Closeable, AutoCloseable {
    private static final zzb X = new zzb(false, null);

    private zzb(boolean z, zzd zzdVar) {
    }

    @Override
    public final void close() {
    }
}
