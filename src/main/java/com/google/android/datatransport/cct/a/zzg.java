/*
 * Immutable value holding two nullable fields, which toString labels clientType and
 * androidClientInfo, with zzc and zzb returning them. The nested zza collects the same two values
 * through chained setters, and its no-argument zza builds the instance. equals and hashCode
 * compare and mix both fields, treating null as equal to null and hashing it as 0.
 */
package com.google.android.datatransport.cct.a;

import androidx.annotation.Nullable;

final class zzg extends zzq {
  private final zzq.zzb a;
  private final com.google.android.datatransport.cct.a.zza b;

  zzg(zzq.zzb clientType, com.google.android.datatransport.cct.a.zza androidClientInfo,
      zzf ignored) {
    this.a = clientType;
    this.b = androidClientInfo;
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof zzq) {
      zzg that = (zzg)o;
      return (this.a == null ? that.a == null : this.a.equals(that.a))
          && (this.b == null ? that.b == null : this.b.equals(that.b));
    }
    return false;
  }

  @Override public int hashCode() {
    int hash = 1;
    hash *= 1000003;
    hash ^= (a == null) ? 0 : a.hashCode();
    hash *= 1000003;
    hash ^= (b == null) ? 0 : b.hashCode();
    return hash;
  }

  @Override public String toString() {
    return "ClientInfo{clientType=" + a + ", androidClientInfo=" + b + "}";
  }

  @Nullable public com.google.android.datatransport.cct.a.zza zzb() {
    return b;
  }

  @Nullable public zzq.zzb zzc() {
    return a;
  }

  static final class zza extends zzq.zza {
    private zzq.zzb a;
    private com.google.android.datatransport.cct.a.zza b;
    /**
     * Each setter stores its value and returns this builder so calls can be chained.
     */
    @Override public zzq.zza zza(@Nullable zzq.zzb clientType) {
      this.a = clientType;
      return this;
    }
    @Override public zzq.zza zza(@Nullable com.google.android.datatransport.cct.a.zza androidClientInfo) {
      this.b = androidClientInfo;
      return this;
    }
    @Override public zzq zza() {
      // Fields never set stay null, so the built instance's accessors return null for them.
      return new zzg(a, b,
          null);
    }
  }

}
