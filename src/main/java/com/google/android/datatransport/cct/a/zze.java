/*
 * Immutable wrapper around a non-null list of zzv that zza returns as is. equals accepts any zzo
 * whose zza list is equal, and hashCode mixes the list's hash with 1000003.
 */
package com.google.android.datatransport.cct.a;

import androidx.annotation.NonNull;

import java.util.List;

final class zze extends zzo {
  private final List<zzv> a;

  zze(List<zzv> logRequests) {
    if(logRequests == null) throw new NullPointerException("Null logRequests");
    this.a = logRequests;
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof zzo) {
      zzo that = (zzo)o;
      return this.a.equals(that.zza());
    }
    return false;
  }

  @Override public int hashCode() {
    int hash = 1;
    hash *= 1000003;
    // An empty list hashes to 1, giving 1000003 ^ 1 = 1000002.
    hash ^= a.hashCode();
    return hash;
  }

  @Override public String toString() {
    return "BatchedLogRequest{logRequests=" + a + "}";
  }

  @Override @NonNull public List<zzv> zza() {
    return a;
  }

}
