/*
 * Stand-in for Breakpad's exception handler: see breakpad.h. The dump is plain text (signal,
 * fault address, pid, time), not a minidump.
 */
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include "breakpad.h"

static const int kSignals[] = { SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL };
#define SIGNAL_COUNT (int)(sizeof(kSignals) / sizeof(kSignals[0]))

static char g_dump_dir[4096];
static breakpad_dump_callback g_callback;
static void *g_context;
static struct sigaction g_previous[SIGNAL_COUNT];
static volatile sig_atomic_t g_handling = 0;
static int g_installed = 0;

static void restore_previous(void)
{
    for (int i = 0; i < SIGNAL_COUNT; i++)
        sigaction(kSignals[i], &g_previous[i], NULL);
}

static void on_signal(int sig, siginfo_t *info, void *ucontext)
{
    (void)ucontext;
    if (!g_handling) {
        g_handling = 1;
        char path[4200];
        snprintf(path, sizeof(path), "%s/%d-%ld.dmp.tmp", g_dump_dir, (int)getpid(), (long)time(NULL));
        int fd = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0644);
        if (fd >= 0) {
            char text[256];
            int len = snprintf(text, sizeof(text), "signal=%d\nfault_address=%p\npid=%d\ntime=%ld\n",
                               sig, info ? info->si_addr : NULL, (int)getpid(), (long)time(NULL));
            if (write(fd, text, len) != len)
                len = -1;
            close(fd);
            if (len > 0 && g_callback)
                g_callback(path, g_context);
        }
    }
    /* Hand the signal on: a fault comes back to the previous handler when the instruction runs
       again, a sent signal is raised again. */
    restore_previous();
    if (info == NULL || info->si_code <= 0 || sig == SIGABRT)
        raise(sig);
}

int breakpad_install(const char *dump_dir, breakpad_dump_callback callback, void *context)
{
    snprintf(g_dump_dir, sizeof(g_dump_dir), "%s", dump_dir);
    g_callback = callback;
    g_context = context;
    /* Installed once: a second call only changes the folder and callback, so the previous
       handlers stay the ones that were there before. */
    if (g_installed)
        return 0;

    struct sigaction action;
    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = on_signal;
    action.sa_flags = SA_SIGINFO;
    for (int i = 0; i < SIGNAL_COUNT; i++) {
        if (sigaction(kSignals[i], &action, &g_previous[i]) != 0)
            return -1;
    }
    g_installed = 1;
    return 0;
}
