package com.belrazo.mxtracer;

/** Stand-in for the maker's native tracer (stubs/README.md): its log levels. */
public enum MXLogLevel {
    Debug,
    Info,
    Warning,
    Error
}
