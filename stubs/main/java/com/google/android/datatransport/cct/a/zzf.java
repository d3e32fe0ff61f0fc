package com.google.android.datatransport.cct.a;

/**
 * Stand-in for transport-backend-cct 2.2.0's empty synthetic marker class of the same name, whose class file javac
 * can't read ("bad enclosing method attribute"); zzg.java names it as a constructor parameter type. Like the
 * library's, it has no members; it takes that class's place in the build.
 */
final class zzf { private zzf() {} }
