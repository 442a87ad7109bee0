/*
 * Stand-in for MATLAB's side of the native application interactor (libcmlink_jni_interactor), not MATLAB's code.
 * Progress and status changes are printed to stdout; termination listeners are kept per interactor pointer
 * and told to terminate when the process gets SIGINT (Ctrl-C). With no listener, SIGINT ends the process.
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
    jlong pointer;
    jobject listener;
} Subscription;

static JavaVM *sVm;
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static Subscription *sSubscriptions;
static int sCount;
static int sCapacity;
static volatile sig_atomic_t sListening;
static int sPipe[2];

static void onInterrupt(int signal) {
    char byte = 1;
    if (!sListening) {
        _exit(128 + signal);
    }
    if (write(sPipe[1], &byte, 1) < 0) {
        _exit(128 + signal);
    }
}

/* Waits for SIGINT and calls terminate() on every listener subscribed at that moment. */
static void *watchInterrupts(void *unused) {
    JNIEnv *env;
    char byte;
    (void) unused;
    if ((*sVm)->AttachCurrentThreadAsDaemon(sVm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    while (read(sPipe[0], &byte, 1) == 1) {
        int i, count;
        jobject *listeners;
        pthread_mutex_lock(&sLock);
        count = sCount;
        listeners = malloc(sizeof(jobject) * (count ? count : 1));
        for (i = 0; i < count; i++) {
            listeners[i] = (*env)->NewLocalRef(env, sSubscriptions[i].listener);
        }
        pthread_mutex_unlock(&sLock);
        printf("[interactor] interrupted: terminating %d listener(s)\n", count);
        fflush(stdout);
        for (i = 0; i < count; i++) {
            jclass type = (*env)->GetObjectClass(env, listeners[i]);
            jmethodID terminate = (*env)->GetMethodID(env, type, "terminate", "()V");
            if (terminate != NULL) {
                (*env)->CallVoidMethod(env, listeners[i], terminate);
            }
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, type);
            (*env)->DeleteLocalRef(env, listeners[i]);
        }
        free(listeners);
    }
    return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    pthread_t thread;
    struct sigaction action;
    (void) reserved;
    sVm = vm;
    if (pipe(sPipe) == 0 && pthread_create(&thread, NULL, watchInterrupts, NULL) == 0) {
        pthread_detach(thread);
        memset(&action, 0, sizeof(action));
        action.sa_handler = onInterrupt;
        sigemptyset(&action.sa_mask);
        sigaction(SIGINT, &action, NULL);
    }
    return JNI_VERSION_1_8;
}

JNIEXPORT void JNICALL Java_com_mathworks_cmlink_management_jni_interactor_NativeProgressIndicator_setProgressNative(
        JNIEnv *env, jclass type, jlong pointer, jstring message, jdouble percentComplete) {
    const char *text = message == NULL ? NULL : (*env)->GetStringUTFChars(env, message, NULL);
    (void) type;
    if (percentComplete < 0) {
        printf("[interactor %lld] progress: %s\n", (long long) pointer, text ? text : "");
    } else {
        printf("[interactor %lld] progress %.0f%%: %s\n", (long long) pointer, percentComplete, text ? text : "");
    }
    fflush(stdout);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
}

JNIEXPORT void JNICALL Java_com_mathworks_cmlink_management_jni_interactor_NativeStatusBroadcaster_statusChangedNative(
        JNIEnv *env, jclass type, jlong pointer) {
    (void) env;
    (void) type;
    printf("[interactor %lld] status changed\n", (long long) pointer);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_mathworks_cmlink_management_jni_interactor_NativeTerminator_subscribeNative(
        JNIEnv *env, jclass type, jlong pointer, jobject listener) {
    (void) type;
    if (listener == NULL) {
        return;
    }
    pthread_mutex_lock(&sLock);
    if (sCount == sCapacity) {
        sCapacity = sCapacity ? 2 * sCapacity : 8;
        sSubscriptions = realloc(sSubscriptions, sizeof(Subscription) * sCapacity);
    }
    sSubscriptions[sCount].pointer = pointer;
    sSubscriptions[sCount].listener = (*env)->NewGlobalRef(env, listener);
    sCount++;
    sListening = sCount > 0;
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT void JNICALL Java_com_mathworks_cmlink_management_jni_interactor_NativeTerminator_unsubscribeNative(
        JNIEnv *env, jclass type, jlong pointer, jobject listener) {
    int i;
    (void) type;
    pthread_mutex_lock(&sLock);
    for (i = 0; i < sCount; i++) {
        if (sSubscriptions[i].pointer == pointer && (*env)->IsSameObject(env, sSubscriptions[i].listener, listener)) {
            (*env)->DeleteGlobalRef(env, sSubscriptions[i].listener);
            sSubscriptions[i] = sSubscriptions[--sCount];
            break;
        }
    }
    sListening = sCount > 0;
    pthread_mutex_unlock(&sLock);
}
