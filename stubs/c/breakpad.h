/*
 * Stand-in for Breakpad's exception handler (the real minidump writer can't be had here).
 * breakpad_install sets handlers for SIGSEGV, SIGABRT, SIGBUS, SIGFPE and SIGILL, chained to the
 * previous ones. On a signal it writes a small text dump into dump_dir, calls callback with the
 * dump's path, then hands the signal on.
 */
#ifndef BREAKPAD_STUB_H
#define BREAKPAD_STUB_H

typedef void (*breakpad_dump_callback)(const char *dump_path, void *context);

int breakpad_install(const char *dump_dir, breakpad_dump_callback callback, void *context);

#endif
