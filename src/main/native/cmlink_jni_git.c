/*
 * The Git adapter's native half (libcmlink_jni_git): the native methods of implementations.git, done with libgit2.
 * Arguments named repositoryDirectory/repositoryRoot/gitDir/repositoryPath are .git folders, sandboxRoot is the
 * work tree; file arguments are absolute paths. A failure is thrown as java.io.IOException with libgit2's text.
 * Remote operations report progress to the ApplicationInteractor they get, stop when its Terminator tells a
 * NativeTerminationListener (token = the operation's number) to terminate, and ask the credentials provider for
 * a user name and password when the remote wants them.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <jni.h>
#include <git2.h>
#include <errno.h>
#include <ftw.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define GIT_PACKAGE "com/mathworks/cmlink/implementations/git/"
#define CANCELLED_TEXT "the operation was cancelled"

/* One native operation that talks to Java: the interactor and credentials it got, and its cancel flag. */
typedef struct Operation {
    JNIEnv *env;
    jlong token;
    jobject interactor;
    jobject credentials;
    jobject terminator;
    jobject listener;
    jthrowable cause;
    volatile int cancelled;
    int asked;
    int percent;
    const char *stage;
    char rejection[512];
    int upToDate;
    struct Operation *next;
} Operation;

static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;
static Operation *sOperations;
static jlong sLastToken;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    git_libgit2_init();
    return JNI_VERSION_1_6;
}

/* ---- strings, errors ---- */

static char *copyString(JNIEnv *env, jstring string) {
    const char *chars;
    char *copy;
    if (string == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, string, NULL);
    if (chars == NULL) {
        return NULL;
    }
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

static void setError(int errorClass, const char *format, const char *argument) {
    char text[PATH_MAX + 256];
    snprintf(text, sizeof text, format, argument);
    git_error_set_str(errorClass, text);
}

/* Keeps a Java exception thrown during the operation as the cause of the IOException thrown at its end. */
static int javaFailed(JNIEnv *env, Operation *operation) {
    jthrowable thrown;
    if (!(*env)->ExceptionCheck(env)) {
        return 0;
    }
    thrown = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    if (operation != NULL && operation->cause == NULL) {
        operation->cause = thrown;
    }
    return 1;
}

/* Throws java.io.IOException("<what>: <libgit2's error text>"), with a Java exception met on the way as cause. */
static void throwFailure(JNIEnv *env, Operation *operation, const char *what) {
    char message[4096];
    const git_error *error = git_error_last();
    jthrowable cause = operation != NULL ? operation->cause : NULL;
    jclass type;
    jstring text;
    if ((*env)->ExceptionCheck(env)) {
        jthrowable pending = (*env)->ExceptionOccurred(env);
        (*env)->ExceptionClear(env);
        if (cause == NULL) {
            cause = pending;
        }
    }
    if (error != NULL && error->message != NULL) {
        snprintf(message, sizeof message, "%s: %s", what, error->message);
    } else {
        snprintf(message, sizeof message, "%s", what);
    }
    type = (*env)->FindClass(env, "java/io/IOException");
    if (type == NULL) {
        return;
    }
    text = (*env)->NewStringUTF(env, message);
    if (cause == NULL) {
        (*env)->Throw(env, (*env)->NewObject(env, type,
                (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;)V"), text));
    } else {
        (*env)->Throw(env, (*env)->NewObject(env, type,
                (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;Ljava/lang/Throwable;)V"), text, cause));
    }
}

static git_repository *openRepository(JNIEnv *env, jstring path) {
    git_repository *repository = NULL;
    char *location = copyString(env, path);
    if (location == NULL || git_repository_open(&repository, location) < 0) {
        throwFailure(env, NULL, "could not open the repository");
        repository = NULL;
    }
    free(location);
    return repository;
}

/* ---- paths ---- */

static int stripDirectory(const char *directory, const char *file, char *out) {
    size_t length = strlen(directory);
    if (length > 0 && directory[length - 1] == '/') {
        length--;
    }
    if (strncmp(file, directory, length) != 0 || (file[length] != '/' && file[length] != '\0')) {
        return 0;
    }
    file += length;
    while (*file == '/') {
        file++;
    }
    snprintf(out, PATH_MAX, "%s", file);
    length = strlen(out);
    while (length > 0 && out[length - 1] == '/') {
        out[--length] = '\0';
    }
    return 1;
}

/*
 * The path of an absolute file relative to the repository's work tree, '/'-separated ("" for the root). The
 * file's folder is resolved (links, "..") when it exists; the file's own name is kept.
 */
static int relativePath(git_repository *repository, const char *file, char *out) {
    char workTree[PATH_MAX], real[PATH_MAX], parent[PATH_MAX];
    const char *directory = git_repository_workdir(repository);
    char *slash;
    if (directory == NULL) {
        git_error_set_str(GIT_ERROR_REPOSITORY, "a bare repository has no work tree");
        return -1;
    }
    if (realpath(directory, workTree) == NULL) {
        snprintf(workTree, sizeof workTree, "%s", directory);
    }
    snprintf(parent, sizeof parent, "%s", file);
    slash = strrchr(parent, '/');
    if (slash != NULL && slash != parent) {
        *slash = '\0';
        if (realpath(parent, real) != NULL && strlen(real) + strlen(slash + 1) + 2 < sizeof real) {
            strcat(strcat(real, "/"), slash + 1);
            if (stripDirectory(workTree, real, out)) {
                return 0;
            }
        }
    }
    if (stripDirectory(workTree, file, out) || stripDirectory(directory, file, out)) {
        return 0;
    }
    setError(GIT_ERROR_INVALID, "'%s' is outside the repository", file);
    return -1;
}

static void freePaths(git_strarray *paths) {
    size_t i;
    for (i = 0; i < paths->count; i++) {
        free(paths->strings[i]);
    }
    free(paths->strings);
    paths->strings = NULL;
    paths->count = 0;
}

/* The String[] of absolute files as paths relative to the work tree. */
static int relativePaths(JNIEnv *env, git_repository *repository, jobjectArray files, git_strarray *out) {
    jsize i, count = files == NULL ? 0 : (*env)->GetArrayLength(env, files);
    char relative[PATH_MAX];
    out->count = 0;
    out->strings = calloc(count > 0 ? count : 1, sizeof(char *));
    for (i = 0; i < count; i++) {
        jstring element = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        char *file = copyString(env, element);
        int error = file == NULL ? -1 : relativePath(repository, file, relative);
        free(file);
        (*env)->DeleteLocalRef(env, element);
        if (error < 0) {
            freePaths(out);
            return -1;
        }
        out->strings[out->count++] = strdup(relative);
    }
    return 0;
}

static int existsInWorkTree(git_repository *repository, const char *relative) {
    char path[PATH_MAX];
    struct stat status;
    snprintf(path, sizeof path, "%s%s", git_repository_workdir(repository), relative);
    return lstat(path, &status) == 0;
}

static int isDirectoryInWorkTree(git_repository *repository, const char *relative) {
    char path[PATH_MAX];
    struct stat status;
    snprintf(path, sizeof path, "%s%s", git_repository_workdir(repository), relative);
    return stat(path, &status) == 0 && S_ISDIR(status.st_mode);
}

/* Makes the folders of a path, as mkdir -p. */
static void makeFolders(char *path) {
    char *slash;
    for (slash = strchr(path + 1, '/'); slash != NULL; slash = strchr(slash + 1, '/')) {
        *slash = '\0';
        mkdir(path, 0777);
        *slash = '/';
    }
    mkdir(path, 0777);
}

static int isUnder(const char *path, const char *folder) {
    size_t length = strlen(folder);
    return length == 0 || (strncmp(path, folder, length) == 0 && (path[length] == '/' || path[length] == '\0'));
}

/* ---- operations that talk to Java: progress, cancellation, credentials ---- */

static jobject callObject(JNIEnv *env, jobject target, const char *name, const char *signature) {
    jclass type = (*env)->GetObjectClass(env, target);
    jmethodID method = (*env)->GetMethodID(env, type, name, signature);
    return method == NULL ? NULL : (*env)->CallObjectMethod(env, target, method);
}

static void startOperation(JNIEnv *env, Operation *operation, jobject interactor, jobject credentials) {
    memset(operation, 0, sizeof *operation);
    operation->env = env;
    operation->interactor = interactor;
    operation->credentials = credentials;
    operation->percent = -1;
    pthread_mutex_lock(&sLock);
    operation->token = ++sLastToken;
    operation->next = sOperations;
    sOperations = operation;
    pthread_mutex_unlock(&sLock);
    if (interactor == NULL) {
        return;
    }
    operation->terminator = callObject(env, interactor, "getTerminator", "()Lcom/mathworks/cmlink/api/Terminator;");
    if (!javaFailed(env, operation) && operation->terminator != NULL) {
        jclass type = (*env)->FindClass(env, GIT_PACKAGE "event/NativeTerminationListener");
        jclass terminatorType = (*env)->GetObjectClass(env, operation->terminator);
        jmethodID subscribe = (*env)->GetMethodID(env, terminatorType, "subscribe",
                "(Lcom/mathworks/cmlink/api/TerminationListener;)V");
        if (type != NULL && subscribe != NULL) {
            operation->listener = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(J)V"),
                    operation->token);
            if (operation->listener != NULL) {
                (*env)->CallVoidMethod(env, operation->terminator, subscribe, operation->listener);
            }
        }
        if (javaFailed(env, operation)) {
            operation->listener = NULL;
        }
    }
}

static void endOperation(JNIEnv *env, Operation *operation) {
    Operation **link;
    if (operation->listener != NULL) {
        jthrowable pending = (*env)->ExceptionOccurred(env);
        jclass terminatorType = (*env)->GetObjectClass(env, operation->terminator);
        jmethodID unsubscribe;
        (*env)->ExceptionClear(env);
        unsubscribe = (*env)->GetMethodID(env, terminatorType, "unsubscribe",
                "(Lcom/mathworks/cmlink/api/TerminationListener;)V");
        if (unsubscribe != NULL) {
            (*env)->CallVoidMethod(env, operation->terminator, unsubscribe, operation->listener);
        }
        (*env)->ExceptionClear(env);
        if (pending != NULL) {
            (*env)->Throw(env, pending);
        }
    }
    pthread_mutex_lock(&sLock);
    for (link = &sOperations; *link != NULL; link = &(*link)->next) {
        if (*link == operation) {
            *link = operation->next;
            break;
        }
    }
    pthread_mutex_unlock(&sLock);
}

static int cancelled(Operation *operation) {
    if (!operation->cancelled) {
        return 0;
    }
    git_error_set_str(GIT_ERROR_CALLBACK, CANCELLED_TEXT);
    return 1;
}

/* Tells the interactor's ProgressIndicator the stage and percentage when either has changed. */
static int reportProgress(Operation *operation, const char *stage, double percent) {
    JNIEnv *env = operation->env;
    jobject indicator;
    jclass type;
    if (cancelled(operation)) {
        return GIT_EUSER;
    }
    if (operation->interactor == NULL || (operation->stage == stage && operation->percent == (int) percent)) {
        return 0;
    }
    operation->percent = (int) percent;
    indicator = callObject(env, operation->interactor, "getProgressIndicator",
            "()Lcom/mathworks/cmlink/api/ProgressIndicator;");
    if (!javaFailed(env, operation) && indicator != NULL) {
        type = (*env)->GetObjectClass(env, indicator);
        if (operation->stage != stage) {
            jstring text = (*env)->NewStringUTF(env, stage);
            (*env)->CallVoidMethod(env, indicator,
                    (*env)->GetMethodID(env, type, "setCurrentMessage", "(Ljava/lang/String;)V"), text);
            (*env)->DeleteLocalRef(env, text);
            operation->stage = stage;
        }
        if (!(*env)->ExceptionCheck(env)) {
            (*env)->CallVoidMethod(env, indicator, (*env)->GetMethodID(env, type, "setProgress", "(D)V"), percent);
        }
        (*env)->DeleteLocalRef(env, type);
        (*env)->DeleteLocalRef(env, indicator);
    }
    return javaFailed(env, operation) ? GIT_EUSER : 0;
}

static int onTransferProgress(const git_indexer_progress *progress, void *payload) {
    unsigned int total = progress->total_objects + progress->total_deltas;
    if (progress->total_deltas > 0 && progress->received_objects == progress->total_objects) {
        return reportProgress(payload, "Resolving deltas", 100.0 * progress->indexed_deltas / progress->total_deltas);
    }
    return reportProgress(payload, "Receiving objects",
            total == 0 ? 0.0 : 100.0 * progress->received_objects / progress->total_objects);
}

static int onPushProgress(unsigned int current, unsigned int total, size_t bytes, void *payload) {
    (void) bytes;
    return reportProgress(payload, "Writing objects", total == 0 ? 100.0 : 100.0 * current / total);
}

static void onCheckoutProgress(const char *path, size_t completed, size_t total, void *payload) {
    (void) path;
    reportProgress(payload, "Checking out files", total == 0 ? 100.0 : 100.0 * completed / total);
}

static int onSideband(const char *text, int length, void *payload) {
    (void) text;
    (void) length;
    return cancelled(payload) ? GIT_EUSER : 0;
}

/*
 * Asks the credentials provider for a user name and password: getCredentials(String url, Object[] items) of
 * GitCredentialsProvider, or get(URIish, CredentialItem...) of any other JGit CredentialsProvider.
 */
static int onCredentials(git_credential **out, const char *url, const char *userFromUrl, unsigned int allowed,
                         void *payload) {
    Operation *operation = payload;
    JNIEnv *env = operation->env;
    jclass itemType, userType, passwordType, providerType;
    jobject user, password;
    jobjectArray items;
    jmethodID method;
    jboolean filled = JNI_FALSE;
    jstring name;
    jcharArray secret;
    int error = -1;
    if (cancelled(operation)) {
        return GIT_EUSER;
    }
    if (!(allowed & GIT_CREDENTIAL_USERPASS_PLAINTEXT) || operation->credentials == NULL) {
        setError(GIT_ERROR_NET, "%s needs credentials that can not be asked for here", url);
        return GIT_EAUTH;
    }
    if (++operation->asked > 3) {
        setError(GIT_ERROR_NET, "authentication failed for %s", url);
        return GIT_EAUTH;
    }
    itemType = (*env)->FindClass(env, "org/eclipse/jgit/transport/CredentialItem");
    userType = (*env)->FindClass(env, "org/eclipse/jgit/transport/CredentialItem$Username");
    passwordType = (*env)->FindClass(env, "org/eclipse/jgit/transport/CredentialItem$Password");
    if (javaFailed(env, operation)) {
        return GIT_EUSER;
    }
    user = (*env)->NewObject(env, userType, (*env)->GetMethodID(env, userType, "<init>", "()V"));
    password = (*env)->NewObject(env, passwordType, (*env)->GetMethodID(env, passwordType, "<init>", "()V"));
    items = (*env)->NewObjectArray(env, 2, itemType, NULL);
    if (javaFailed(env, operation)) {
        return GIT_EUSER;
    }
    if (userFromUrl != NULL) {
        (*env)->CallVoidMethod(env, user, (*env)->GetMethodID(env, userType, "setValue", "(Ljava/lang/String;)V"),
                (*env)->NewStringUTF(env, userFromUrl));
    }
    (*env)->SetObjectArrayElement(env, items, 0, user);
    (*env)->SetObjectArrayElement(env, items, 1, password);
    providerType = (*env)->GetObjectClass(env, operation->credentials);
    method = (*env)->GetMethodID(env, providerType, "getCredentials", "(Ljava/lang/String;[Ljava/lang/Object;)Z");
    if (method != NULL) {
        filled = (*env)->CallBooleanMethod(env, operation->credentials, method, (*env)->NewStringUTF(env, url), items);
    } else {
        jclass uriType;
        (*env)->ExceptionClear(env);
        uriType = (*env)->FindClass(env, "org/eclipse/jgit/transport/URIish");
        method = (*env)->GetMethodID(env, providerType, "get",
                "(Lorg/eclipse/jgit/transport/URIish;[Lorg/eclipse/jgit/transport/CredentialItem;)Z");
        if (uriType != NULL && method != NULL) {
            jobject uri = (*env)->NewObject(env, uriType,
                    (*env)->GetMethodID(env, uriType, "<init>", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, url));
            if (!(*env)->ExceptionCheck(env)) {
                filled = (*env)->CallBooleanMethod(env, operation->credentials, method, uri, items);
            }
        }
    }
    if (javaFailed(env, operation)) {
        return GIT_EUSER;
    }
    if (!filled) {
        setError(GIT_ERROR_NET, "no credentials were given for %s", url);
        return GIT_EUSER;
    }
    name = callObject(env, user, "getValue", "()Ljava/lang/String;");
    secret = (jcharArray) callObject(env, password, "getValue", "()[C");
    if (!javaFailed(env, operation)) {
        char *userName = name == NULL ? strdup("") : copyString(env, name);
        jsize length = secret == NULL ? 0 : (*env)->GetArrayLength(env, secret);
        jchar *chars = secret == NULL ? NULL : (*env)->GetCharArrayElements(env, secret, NULL);
        jstring secretText = (*env)->NewString(env, chars, length);
        char *passwordText = copyString(env, secretText);
        if (chars != NULL) {
            (*env)->ReleaseCharArrayElements(env, secret, chars, JNI_ABORT);
        }
        (*env)->CallVoidMethod(env, password, (*env)->GetMethodID(env, passwordType, "clear", "()V"));
        if (userName != NULL && passwordText != NULL && !javaFailed(env, operation)) {
            error = git_credential_userpass_plaintext_new(out, userName, passwordText);
            memset(passwordText, 0, strlen(passwordText));
        }
        free(userName);
        free(passwordText);
    }
    return error < 0 ? GIT_EUSER : 0;
}

static int onPushUpdate(const char *reference, const char *status, void *payload) {
    Operation *operation = payload;
    if (status != NULL && operation->rejection[0] == '\0') {
        snprintf(operation->rejection, sizeof operation->rejection, "%s was rejected (%s)", reference, status);
    }
    return 0;
}

/* Notes a push that moves no reference, which JGit reports as up to date. */
static int onPushNegotiation(const git_push_update **updates, size_t count, void *payload) {
    Operation *operation = payload;
    size_t i;
    operation->upToDate = 1;
    for (i = 0; i < count; i++) {
        if (!git_oid_equal(&updates[i]->src, &updates[i]->dst)) {
            operation->upToDate = 0;
        }
    }
    return 0;
}

static void setCallbacks(git_remote_callbacks *callbacks, Operation *operation) {
    callbacks->credentials = onCredentials;
    callbacks->transfer_progress = onTransferProgress;
    callbacks->push_transfer_progress = onPushProgress;
    callbacks->push_update_reference = onPushUpdate;
    callbacks->push_negotiation = onPushNegotiation;
    callbacks->sideband_progress = onSideband;
    callbacks->payload = operation;
}

static void setSubmoduleOptions(git_submodule_update_options *options, Operation *operation) {
    setCallbacks(&options->fetch_opts.callbacks, operation);
    options->checkout_opts.progress_cb = onCheckoutProgress;
    options->checkout_opts.progress_payload = operation;
}

/* NativeTerminationListener.nativeTerminate(long token): cancels the running operation with that token. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_event_NativeTerminationListener_nativeTerminate(
        JNIEnv *env, jclass type, jlong token) {
    Operation *operation;
    (void) env;
    (void) type;
    pthread_mutex_lock(&sLock);
    for (operation = sOperations; operation != NULL; operation = operation->next) {
        if (operation->token == token) {
            operation->cancelled = 1;
        }
    }
    pthread_mutex_unlock(&sLock);
}

/* ---- commits ---- */

static int addParent(const git_oid *id, void *payload) {
    git_oid *parents = payload;
    int i;
    for (i = 0; i < 8 && !git_oid_is_zero(&parents[i]); i++) {
    }
    if (i < 8) {
        git_oid_cpy(&parents[i], id);
    }
    return 0;
}

/* The commit message cleaned up as git commit does; an empty one is refused. */
static int commitMessage(git_buf *text, const char *message, int stripComments) {
    int error = git_message_prettify(text, message == NULL ? "" : message, stripComments, '#');
    if (error == 0 && text->size == 0) {
        git_error_set_str(GIT_ERROR_INVALID, "Aborting commit due to empty commit message.");
        error = -1;
    }
    return error;
}

/* Commits the tree on HEAD (with MERGE_HEAD as more parents), signed with the configured or a default name. */
static int commitTree(git_repository *repository, const git_oid *treeId, const char *text) {
    git_oid parentIds[8], commitId;
    const git_commit *parents[8];
    git_commit *loaded[8] = {0};
    git_signature *signature = NULL;
    git_tree *tree = NULL;
    int count = 0, error = 0, i;
    memset(parentIds, 0, sizeof parentIds);
    if (git_signature_default(&signature, repository) < 0) {
        const char *user = getenv("USER");
        char email[256];
        snprintf(email, sizeof email, "%s@localhost", user != NULL ? user : "unknown");
        error = git_signature_now(&signature, user != NULL ? user : "unknown", email);
    }
    if (error == 0) {
        error = git_reference_name_to_id(&parentIds[0], repository, "HEAD");
        if (error == GIT_ENOTFOUND) {
            error = 0;
            memset(&parentIds[0], 0, sizeof parentIds[0]);
        }
    }
    if (error == 0 && !git_oid_is_zero(&parentIds[0])) {
        error = git_repository_mergehead_foreach(repository, addParent, parentIds);
        if (error == GIT_ENOTFOUND) {
            error = 0;
        }
    }
    for (i = 0; error == 0 && i < 8 && !git_oid_is_zero(&parentIds[i]); i++) {
        error = git_commit_lookup(&loaded[i], repository, &parentIds[i]);
        parents[i] = loaded[i];
        count++;
    }
    if (error == 0) {
        error = git_tree_lookup(&tree, repository, treeId);
    }
    if (error == 0) {
        error = git_commit_create(&commitId, repository, "HEAD", signature, signature, NULL, text, tree, count,
                parents);
    }
    if (error == 0) {
        error = git_repository_state_cleanup(repository);
    }
    for (i = 0; i < 8; i++) {
        git_commit_free(loaded[i]);
    }
    git_tree_free(tree);
    git_signature_free(signature);
    return error;
}

static int hasConflict(git_index *index, const char *path) {
    const git_index_entry *ancestor, *ours, *theirs;
    return git_index_conflict_get(&ancestor, &ours, &theirs, index, path) == 0;
}

/* Brings the work tree's state of one tracked path into the index: its content, or its removal. */
static int stageTracked(git_repository *repository, git_index *index, const char *path) {
    if (hasConflict(index, path)) {
        setError(GIT_ERROR_INDEX, "Committing is not possible because '%s' is unmerged", path);
        return -1;
    }
    git_error_clear();
    if (git_index_get_bypath(index, path, 0) == NULL) {
        return 0;
    }
    return existsInWorkTree(repository, path) ? git_index_add_bypath(index, path)
                                              : git_index_remove_bypath(index, path);
}

/* The index paths (each once) that are the folder or under it. */
static int indexPathsUnder(git_index *index, const char *folder, git_strarray *out) {
    size_t i, count = git_index_entrycount(index);
    out->count = 0;
    out->strings = calloc(count > 0 ? count : 1, sizeof(char *));
    for (i = 0; i < count; i++) {
        const git_index_entry *entry = git_index_get_byindex(index, i);
        if (isUnder(entry->path, folder)
                && (out->count == 0 || strcmp(out->strings[out->count - 1], entry->path) != 0)) {
            out->strings[out->count++] = strdup(entry->path);
        }
    }
    return 0;
}

/*
 * Commits HEAD's tree with the index's state of the given paths (files, or everything under folders), like
 * "git commit --only": tracked changes and removals there are staged first; the rest of the index stays. A file
 * neither in the index nor in HEAD is refused.
 */
static int commitPaths(git_repository *repository, git_strarray *selection, const char *message) {
    git_index *index = NULL, *scratch = NULL;
    git_object *head = NULL;
    git_tree *headTree = NULL;
    git_strarray paths = {0};
    git_buf text = GIT_BUF_INIT;
    git_oid treeId;
    size_t i, j;
    int error = commitMessage(&text, message, 0);
    if (error == 0) {
        error = git_repository_index(&index, repository);
    }
    for (i = 0; error == 0 && i < selection->count; i++) {
        error = indexPathsUnder(index, selection->strings[i], &paths);
        for (j = 0; error == 0 && j < paths.count; j++) {
            error = stageTracked(repository, index, paths.strings[j]);
        }
        freePaths(&paths);
    }
    if (error == 0) {
        error = git_index_write(index);
    }
    if (error == 0) {
        error = git_index_new(&scratch);
    }
    if (error == 0 && git_revparse_single(&head, repository, "HEAD^{tree}") == 0) {
        headTree = (git_tree *) head;
        error = git_index_read_tree(scratch, headTree);
    }
    for (i = 0; error == 0 && i < selection->count; i++) {
        int found;
        error = indexPathsUnder(scratch, selection->strings[i], &paths);
        found = paths.count > 0;
        for (j = 0; error == 0 && j < paths.count; j++) {
            error = git_index_remove(scratch, paths.strings[j], 0);
        }
        freePaths(&paths);
        for (j = 0; error == 0 && j < git_index_entrycount(index); j++) {
            const git_index_entry *entry = git_index_get_byindex(index, j);
            if (isUnder(entry->path, selection->strings[i]) && GIT_INDEX_ENTRY_STAGE(entry) == 0) {
                found = 1;
                error = git_index_add(scratch, entry);
            }
        }
        if (error == 0 && !found && !isDirectoryInWorkTree(repository, selection->strings[i])) {
            setError(GIT_ERROR_INVALID, "Entry not found by path: %s", selection->strings[i]);
            error = -1;
        }
    }
    if (error == 0) {
        error = git_index_write_tree_to(&treeId, scratch, repository);
    }
    /* As on the JGit path, a commit without changes is refused, but for the whole sandbox ("git commit -a"). */
    if (error == 0 && headTree != NULL && git_oid_equal(&treeId, git_tree_id(headTree))
            && !(selection->count == 1 && selection->strings[0][0] == '\0')) {
        git_error_set_str(GIT_ERROR_INVALID, "No changes");
        error = -1;
    }
    if (error == 0) {
        error = commitTree(repository, &treeId, text.ptr);
    }
    git_buf_dispose(&text);
    git_object_free(head);
    git_index_free(scratch);
    git_index_free(index);
    return error;
}

/* Throws java.io.IOException with the adapter's own text (RES_GIT) for the key, as its Java half reports it. */
static void throwBundleText(JNIEnv *env, const char *key) {
    jclass resources = (*env)->FindClass(env, GIT_PACKAGE "resources/GitResources");
    jclass type = (*env)->FindClass(env, "java/io/IOException");
    jstring text;
    if (resources == NULL || type == NULL) {
        return;
    }
    text = (*env)->CallStaticObjectMethod(env, resources,
            (*env)->GetStaticMethodID(env, resources, "getString", "(Ljava/lang/String;[Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, key),
            (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL));
    if (text != NULL) {
        (*env)->Throw(env, (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;)V"), text));
    }
}

/* A blank commit message is refused with the adapter's own text, as its Java half refuses it. */
static int refusedBlankMessage(JNIEnv *env, const char *message) {
    const char *c = message;
    while (c != NULL && isspace((unsigned char) *c)) {
        c++;
    }
    if (c != NULL && *c != '\0') {
        return 0;
    }
    throwBundleText(env, "exception.commit.EmptyCommitMessageNotAllowed");
    return 1;
}

/* LibGit2GitAdapter.libgit2CommitFiles: commits only the given files. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2CommitFiles(
        JNIEnv *env, jobject self, jstring sandboxRoot, jobjectArray filesToCommit, jstring message) {
    git_repository *repository = openRepository(env, sandboxRoot);
    git_strarray paths = {0};
    char *text;
    (void) self;
    if (repository == NULL) {
        return;
    }
    text = copyString(env, message);
    if (!refusedBlankMessage(env, text)
            && (relativePaths(env, repository, filesToCommit, &paths) < 0 || commitPaths(repository, &paths, text) < 0)) {
        throwFailure(env, NULL, "could not commit");
    }
    free(text);
    freePaths(&paths);
    git_repository_free(repository);
}

/* LibGit2GitAdapter.libgit2CommitFolder: commits the tracked changes and removals under the folder. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2CommitFolder(
        JNIEnv *env, jobject self, jstring sandboxRoot, jstring folder, jstring comment) {
    git_repository *repository = openRepository(env, sandboxRoot);
    char relative[PATH_MAX], *path, *text;
    char *strings[1] = {relative};
    git_strarray paths = {strings, 1};
    (void) self;
    if (repository == NULL) {
        return;
    }
    path = copyString(env, folder);
    text = copyString(env, comment);
    if (!refusedBlankMessage(env, text)
            && (path == NULL || relativePath(repository, path, relative) < 0 || commitPaths(repository, &paths, text) < 0)) {
        throwFailure(env, NULL, "could not commit");
    }
    free(path);
    free(text);
    git_repository_free(repository);
}

/* ---- index and work tree ---- */

/* Puts each path's entry in HEAD's tree, or none, back in the index; the paths are names, not patterns. */
static int resetIndexPaths(git_repository *repository, const git_strarray *paths) {
    git_index *index = NULL;
    git_object *head = NULL;
    size_t i;
    int error = git_repository_index(&index, repository);
    if (error == 0) {
        error = git_revparse_single(&head, repository, "HEAD^{tree}");
    }
    for (i = 0; error == 0 && i < paths->count; i++) {
        git_tree_entry *entry = NULL;
        if (git_tree_entry_bypath(&entry, (git_tree *) head, paths->strings[i]) == 0) {
            git_index_entry copy;
            memset(&copy, 0, sizeof copy);
            copy.mode = git_tree_entry_filemode(entry);
            git_oid_cpy(&copy.id, git_tree_entry_id(entry));
            copy.path = paths->strings[i];
            error = git_index_add(index, &copy);
        } else {
            error = git_index_remove_bypath(index, paths->strings[i]);
        }
        git_tree_entry_free(entry);
    }
    if (error == 0) {
        error = git_index_write(index);
    }
    git_object_free(head);
    git_index_free(index);
    return error;
}

/* GitAdapter.libgit2UncheckoutFiles: restores the files from HEAD in the index and the work tree. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_GitAdapter_libgit2UncheckoutFiles(
        JNIEnv *env, jobject self, jstring repositoryDirectory, jobjectArray files) {
    git_repository *repository = openRepository(env, repositoryDirectory);
    git_checkout_options options = GIT_CHECKOUT_OPTIONS_INIT;
    (void) self;
    if (repository == NULL) {
        return;
    }
    options.checkout_strategy = GIT_CHECKOUT_FORCE | GIT_CHECKOUT_DISABLE_PATHSPEC_MATCH;
    if (relativePaths(env, repository, files, &options.paths) < 0
            || resetIndexPaths(repository, &options.paths) < 0
            || git_checkout_head(repository, &options) < 0) {
        throwFailure(env, NULL, "could not restore the files from HEAD");
    }
    freePaths(&options.paths);
    git_repository_free(repository);
}

/* GitAdapter.libgit2ExportFile: writes the blob, filtered as the file at absPath would be, to the export path. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_GitAdapter_libgit2ExportFile(
        JNIEnv *env, jobject self, jstring repositoryDirectory, jstring objectHash, jstring absPath,
        jstring exportPath) {
    git_repository *repository = openRepository(env, repositoryDirectory);
    git_blob_filter_options options = GIT_BLOB_FILTER_OPTIONS_INIT;
    git_blob *blob = NULL;
    git_buf content = GIT_BUF_INIT;
    git_oid id;
    char relative[PATH_MAX];
    char *hash, *file, *target;
    FILE *out = NULL;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    hash = copyString(env, objectHash);
    file = copyString(env, absPath);
    target = copyString(env, exportPath);
    error = hash == NULL || file == NULL || target == NULL ? -1 : git_oid_fromstr(&id, hash);
    if (error == 0) {
        error = git_blob_lookup(&blob, repository, &id);
    }
    if (error == 0) {
        error = relativePath(repository, file, relative);
    }
    if (error == 0) {
        options.flags &= ~GIT_BLOB_FILTER_CHECK_FOR_BINARY;
        error = git_blob_filter(&content, blob, relative, &options);
    }
    if (error == 0) {
        int written = (out = fopen(target, "wb")) != NULL && fwrite(content.ptr, 1, content.size, out) == content.size;
        if ((out != NULL && fclose(out) != 0) || !written) {
            char text[PATH_MAX + 64];
            snprintf(text, sizeof text, "could not write '%s': %s", target, strerror(errno));
            git_error_set_str(GIT_ERROR_OS, text);
            error = -1;
        }
    }
    if (error < 0) {
        throwFailure(env, NULL, "could not export the file");
    }
    free(hash);
    free(file);
    free(target);
    git_buf_dispose(&content);
    git_blob_free(blob);
    git_repository_free(repository);
}

/* GitAdapter.libgit2GetInitialCheckinMessage: the prepared merge message (MERGE_MSG), or "". */
JNIEXPORT jstring JNICALL Java_com_mathworks_cmlink_implementations_git_GitAdapter_libgit2GetInitialCheckinMessage(
        JNIEnv *env, jobject self, jstring repositoryDirectory) {
    git_repository *repository = openRepository(env, repositoryDirectory);
    git_buf message = GIT_BUF_INIT, text = GIT_BUF_INIT;
    jstring result = NULL;
    int error;
    (void) self;
    if (repository == NULL) {
        return NULL;
    }
    error = git_repository_message(&message, repository);
    if (error == GIT_ENOTFOUND) {
        result = (*env)->NewStringUTF(env, "");
    } else if (error < 0 || git_message_prettify(&text, message.ptr, 1, '#') < 0) {
        throwFailure(env, NULL, "could not read the merge message");
    } else {
        result = (*env)->NewStringUTF(env, text.ptr);
    }
    git_buf_dispose(&message);
    git_buf_dispose(&text);
    git_repository_free(repository);
    return result;
}

typedef enum { STAGE, UNSTAGE, RESOLVE } IndexChange;

/* Stages files, takes them (or folders) out of the index, or marks conflicts resolved; then writes the index. */
static void changeIndex(JNIEnv *env, jstring sandboxRoot, jobjectArray files, IndexChange change, const char *what) {
    git_repository *repository = openRepository(env, sandboxRoot);
    git_index *index = NULL;
    git_strarray paths = {0};
    size_t i;
    int error;
    if (repository == NULL) {
        return;
    }
    error = relativePaths(env, repository, files, &paths);
    if (error == 0) {
        error = git_repository_index(&index, repository);
    }
    for (i = 0; error == 0 && i < paths.count; i++) {
        const char *path = paths.strings[i];
        if (change == UNSTAGE && isDirectoryInWorkTree(repository, path)) {
            error = git_index_remove_directory(index, path, 0);
        } else if (change == UNSTAGE || (change == RESOLVE && !existsInWorkTree(repository, path))) {
            error = git_index_remove_bypath(index, path);
        } else {
            error = git_index_add_bypath(index, path);
        }
    }
    if (error == 0) {
        error = git_index_write(index);
    }
    if (error < 0) {
        throwFailure(env, NULL, what);
    }
    freePaths(&paths);
    git_index_free(index);
    git_repository_free(repository);
}

/* LibGit2GitAdapter.libgit2AddFiles: stages the files. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2AddFiles(
        JNIEnv *env, jobject self, jstring sandboxRoot, jobjectArray filesToAdd) {
    (void) self;
    changeIndex(env, sandboxRoot, filesToAdd, STAGE, "could not add");
}

/* LibGit2GitAdapter.libgit2RemoveFiles: removes the files (or folders) from the index; they stay on disk. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2RemoveFiles(
        JNIEnv *env, jobject self, jstring sandboxRoot, jobjectArray filesToRemove) {
    (void) self;
    changeIndex(env, sandboxRoot, filesToRemove, UNSTAGE, "could not remove");
}

/* LibGit2GitAdapter.libgit2ResolveConflict: stages the file as resolved, or its removal when it is deleted. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2ResolveConflict(
        JNIEnv *env, jobject self, jstring sandboxRoot, jstring fileToResolve) {
    jclass type = (*env)->FindClass(env, "java/lang/String");
    jobjectArray files = type == NULL ? NULL : (*env)->NewObjectArray(env, 1, type, fileToResolve);
    (void) self;
    if (files != NULL) {
        changeIndex(env, sandboxRoot, files, RESOLVE, "could not resolve the conflict");
    }
}

/* LibGit2GitAdapter.libgit2MoveFile: moves a file or folder on disk and its index entries (3rd arg: target path). */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_LibGit2GitAdapter_libgit2MoveFile(
        JNIEnv *env, jobject self, jstring sandboxRoot, jstring fileToMove, jstring destination) {
    git_repository *repository = openRepository(env, sandboxRoot);
    git_index *index = NULL;
    git_strarray paths = {0};
    char from[PATH_MAX], to[PATH_MAX], moved[PATH_MAX];
    char *source, *target;
    size_t i;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    source = copyString(env, fileToMove);
    target = copyString(env, destination);
    error = source == NULL || target == NULL ? -1 : relativePath(repository, source, from);
    if (error == 0) {
        error = relativePath(repository, target, to);
    }
    if (error == 0) {
        error = git_repository_index(&index, repository);
    }
    if (error == 0 && !isDirectoryInWorkTree(repository, from)) {
        char *slash = strrchr(target, '/');
        *slash = '\0';
        makeFolders(target);
        *slash = '/';
    }
    if (error == 0 && rename(source, target) != 0) {
        char text[2 * PATH_MAX];
        snprintf(text, sizeof text, "could not move '%s' to '%s': %s", source, target, strerror(errno));
        git_error_set_str(GIT_ERROR_OS, text);
        error = -1;
    }
    if (error == 0) {
        error = indexPathsUnder(index, from, &paths);
    }
    for (i = 0; error == 0 && i < paths.count; i++) {
        const git_index_entry *entry = git_index_get_bypath(index, paths.strings[i], 0);
        git_index_entry copy;
        if (entry == NULL) {
            continue;
        }
        copy = *entry;
        snprintf(moved, sizeof moved, "%s%s", to, paths.strings[i] + strlen(from));
        copy.path = moved;
        error = git_index_add(index, &copy);
        if (error == 0) {
            error = git_index_remove(index, paths.strings[i], 0);
        }
    }
    if (error == 0) {
        error = git_index_write(index);
    }
    if (error < 0) {
        throwFailure(env, NULL, "could not move");
    }
    free(source);
    free(target);
    freePaths(&paths);
    git_index_free(index);
    git_repository_free(repository);
}

/* ---- repositories and remotes ---- */

/* Clones and checks out the submodules of the repository, and theirs, recursively. */
static int updateSubmodule(git_submodule *submodule, const char *name, void *payload) {
    Operation *operation = payload;
    git_submodule_update_options options = GIT_SUBMODULE_UPDATE_OPTIONS_INIT;
    git_repository *inner = NULL;
    int error;
    (void) submodule;
    (void) name;
    setSubmoduleOptions(&options, operation);
    error = git_submodule_update(submodule, 1, &options);
    if (error == 0) {
        error = git_submodule_open(&inner, submodule);
    }
    if (error == 0) {
        error = git_submodule_foreach(inner, updateSubmodule, operation);
    }
    git_repository_free(inner);
    return error;
}

/* Sets branch.<b>.remote/merge for the branch HEAD names when it has none (empty clones, first pushes). */
static int setUpstreamIfMissing(git_repository *repository, const char *remoteName, const char *mergeReference) {
    git_reference *head = NULL;
    git_config *config = NULL;
    git_buf existing = GIT_BUF_INIT;
    char key[1024];
    const char *branch;
    int error = git_reference_lookup(&head, repository, "HEAD");
    if (error == 0 && git_reference_type(head) != GIT_REFERENCE_SYMBOLIC) {
        git_reference_free(head);
        return 0;
    }
    branch = error == 0 ? git_reference_symbolic_target(head) : NULL;
    if (branch != NULL && strncmp(branch, "refs/heads/", 11) == 0
            && git_branch_upstream_remote(&existing, repository, branch) == GIT_ENOTFOUND) {
        git_error_clear();
        error = git_repository_config(&config, repository);
        snprintf(key, sizeof key, "branch.%s.remote", branch + 11);
        if (error == 0) {
            error = git_config_set_string(config, key, remoteName);
        }
        snprintf(key, sizeof key, "branch.%s.merge", branch + 11);
        if (error == 0) {
            error = git_config_set_string(config, key, mergeReference != NULL ? mergeReference : branch);
        }
    }
    git_buf_dispose(&existing);
    git_config_free(config);
    git_reference_free(head);
    return error;
}

/* GitRepository.libgit2NativeClone: clones, sets up upstream tracking and checks out the submodules. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_GitRepository_libgit2NativeClone(
        JNIEnv *env, jobject self, jstring repositoryPath, jstring sandboxPath, jobject interactor,
        jobject credentials) {
    git_clone_options options = GIT_CLONE_OPTIONS_INIT;
    git_repository *repository = NULL;
    Operation operation;
    char *url = copyString(env, repositoryPath);
    char *path = copyString(env, sandboxPath);
    int error;
    (void) self;
    startOperation(env, &operation, interactor, credentials);
    setCallbacks(&options.fetch_opts.callbacks, &operation);
    options.checkout_opts.progress_cb = onCheckoutProgress;
    options.checkout_opts.progress_payload = &operation;
    error = url == NULL || path == NULL ? -1 : git_clone(&repository, url, path, &options);
    if (error == 0) {
        error = setUpstreamIfMissing(repository, "origin", NULL);
    }
    if (error == 0) {
        error = git_submodule_foreach(repository, updateSubmodule, &operation);
    }
    if (error < 0) {
        throwFailure(env, &operation, "could not clone");
    }
    endOperation(env, &operation);
    free(url);
    free(path);
    git_repository_free(repository);
}

/* GitRepository.libgit2NativeInit: git init [--bare]. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_GitRepository_libgit2NativeInit(
        JNIEnv *env, jclass type, jstring sandboxPath, jboolean isBareRepo) {
    git_repository *repository = NULL;
    char *path = copyString(env, sandboxPath);
    (void) type;
    if (path == NULL || git_repository_init(&repository, path, isBareRepo) < 0) {
        throwFailure(env, NULL, "could not create the repository");
    }
    free(path);
    git_repository_free(repository);
}

/* The local branch HEAD is on, e.g. "refs/heads/main"; fails on a detached or unborn HEAD. */
static int currentBranch(git_repository *repository, git_reference **head) {
    int error = git_repository_head(head, repository);
    if (error == 0 && !git_reference_is_branch(*head)) {
        git_error_set_str(GIT_ERROR_REFERENCE, "HEAD is not on a branch");
        git_reference_free(*head);
        *head = NULL;
        error = -1;
    }
    return error;
}

/* PushAction.libgit2NativePush: pushes the current branch to its remote ("origin" if null), sets upstream. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_customizations_PushAction_libgit2NativePush(
        JNIEnv *env, jclass type, jstring gitDir, jstring currentRemote, jobject interactor, jobject credentials) {
    git_repository *repository = openRepository(env, gitDir);
    git_push_options options = GIT_PUSH_OPTIONS_INIT;
    git_reference *head = NULL;
    git_remote *remote = NULL;
    git_buf merge = GIT_BUF_INIT;
    char refspec[2048], *remoteName, *strings[1] = {refspec};
    git_strarray refspecs = {strings, 1};
    Operation operation;
    int error;
    (void) type;
    if (repository == NULL) {
        return;
    }
    remoteName = currentRemote == NULL ? strdup("origin") : copyString(env, currentRemote);
    startOperation(env, &operation, interactor, credentials);
    setCallbacks(&options.callbacks, &operation);
    error = currentBranch(repository, &head);
    if (error == 0) {
        error = git_remote_lookup(&remote, repository, remoteName);
    }
    if (error == 0) {
        int known = git_branch_upstream_merge(&merge, repository, git_reference_name(head)) == 0;
        git_error_clear();
        snprintf(refspec, sizeof refspec, "%s:%s", git_reference_name(head),
                known ? merge.ptr : git_reference_name(head));
        error = git_remote_push(remote, &refspecs, &options);
    }
    if (error == 0 && operation.rejection[0] != '\0') {
        git_error_set_str(GIT_ERROR_REFERENCE, operation.rejection);
        error = -1;
    }
    if (error == 0) {
        error = setUpstreamIfMissing(repository, remoteName, NULL);
    }
    if (error == GIT_ENONFASTFORWARD) {
        throwBundleText(env, "exception.push.rejectedNonFastForward");
    } else if (error < 0) {
        throwFailure(env, &operation, "could not push");
    } else if (operation.upToDate) {
        throwBundleText(env, "exception.push.upToDate");
    }
    endOperation(env, &operation);
    free(remoteName);
    git_buf_dispose(&merge);
    git_remote_free(remote);
    git_reference_free(head);
    git_repository_free(repository);
}

typedef struct {
    const char *reference;
    char hex[GIT_OID_HEXSZ + 1];
} FetchedHead;

static int findFetchedHead(const char *reference, const char *url, const git_oid *id, unsigned int merge,
                           void *payload) {
    FetchedHead *wanted = payload;
    (void) url;
    (void) merge;
    if (wanted->hex[0] == '\0' && strcmp(reference, wanted->reference) == 0) {
        git_oid_tostr(wanted->hex, sizeof wanted->hex, id);
    }
    return 0;
}

/*
 * FetchAction.libgit2NativeFetch: fetches from the remote (null: the current branch's, else "origin") and
 * returns the hex of the commit FETCH_HEAD holds for the current branch's merge ref, or "" when there is none.
 */
JNIEXPORT jstring JNICALL Java_com_mathworks_cmlink_implementations_git_customizations_FetchAction_libgit2NativeFetch(
        JNIEnv *env, jclass type, jstring repositoryRoot, jstring remoteName, jobject interactor,
        jobject credentials) {
    git_repository *repository = openRepository(env, repositoryRoot);
    git_fetch_options options = GIT_FETCH_OPTIONS_INIT;
    git_reference *head = NULL;
    git_remote *remote = NULL;
    git_buf upstream = GIT_BUF_INIT, merge = GIT_BUF_INIT;
    FetchedHead wanted = {NULL, ""};
    Operation operation;
    jstring result = NULL;
    char *name;
    int error;
    (void) type;
    if (repository == NULL) {
        return NULL;
    }
    name = copyString(env, remoteName);
    if (currentBranch(repository, &head) < 0) {
        head = NULL;
    } else if (name == NULL && git_branch_upstream_remote(&upstream, repository, git_reference_name(head)) == 0) {
        name = strdup(upstream.ptr);
    }
    git_error_clear();
    if (name == NULL) {
        name = strdup("origin");
    }
    startOperation(env, &operation, interactor, credentials);
    setCallbacks(&options.callbacks, &operation);
    error = git_remote_lookup(&remote, repository, name);
    if (error == 0) {
        error = git_remote_fetch(remote, NULL, &options, NULL);
    }
    if (error == 0 && head != NULL) {
        wanted.reference = git_branch_upstream_merge(&merge, repository, git_reference_name(head)) == 0
                ? merge.ptr : git_reference_name(head);
        error = git_repository_fetchhead_foreach(repository, findFetchedHead, &wanted);
        if (error == GIT_ENOTFOUND) {
            error = 0;
        }
    }
    if (error < 0) {
        throwFailure(env, &operation, "could not fetch");
    } else {
        result = (*env)->NewStringUTF(env, wanted.hex);
    }
    endOperation(env, &operation);
    free(name);
    git_buf_dispose(&upstream);
    git_buf_dispose(&merge);
    git_remote_free(remote);
    git_reference_free(head);
    git_repository_free(repository);
    return result;
}

static char *readWholeFile(const char *path, size_t *size) {
    FILE *in = fopen(path, "rb");
    char *content = NULL;
    long length;
    if (in != NULL && fseek(in, 0, SEEK_END) == 0 && (length = ftell(in)) >= 0 && fseek(in, 0, SEEK_SET) == 0
            && (content = malloc(length + 1)) != NULL) {
        *size = fread(content, 1, length, in);
    }
    if (in != NULL) {
        fclose(in);
    }
    return content;
}

static int removeEntry(const char *path, const struct stat *status, int flag, struct FTW *walk) {
    (void) status;
    (void) flag;
    (void) walk;
    return remove(path);
}

/* Takes back what a failed submodule add left: its .gitmodules entry, its gitlink and its repository. */
static void undoSubmoduleAdd(git_repository *repository, const char *path, const char *gitmodules, size_t size) {
    char file[PATH_MAX];
    FILE *out;
    snprintf(file, sizeof file, "%s.gitmodules", git_repository_workdir(repository));
    if (gitmodules == NULL) {
        unlink(file);
    } else if ((out = fopen(file, "wb")) != NULL) {
        fwrite(gitmodules, 1, size, out);
        fclose(out);
    }
    snprintf(file, sizeof file, "%s%s/.git", git_repository_workdir(repository), path);
    unlink(file);
    *strrchr(file, '/') = '\0';
    rmdir(file);
    snprintf(file, sizeof file, "%smodules/%s", git_repository_path(repository), path);
    nftw(file, removeEntry, 16, FTW_DEPTH | FTW_PHYS);
}

/* BasicSubmoduleManager.libgit2NativeSubmoduleAdd: git submodule add <url> <path> (clone, init, stage). */
JNIEXPORT void JNICALL
Java_com_mathworks_cmlink_implementations_git_submodule_BasicSubmoduleManager_libgit2NativeSubmoduleAdd(
        JNIEnv *env, jobject self, jstring repositoryPath, jstring url, jstring path, jobject interactor,
        jobject credentials) {
    git_repository *repository = openRepository(env, repositoryPath);
    git_submodule_update_options options = GIT_SUBMODULE_UPDATE_OPTIONS_INIT;
    git_submodule *submodule = NULL;
    git_repository *cloned = NULL;
    Operation operation;
    char modules[PATH_MAX], *location, *where, *gitmodules;
    size_t size = 0;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    location = copyString(env, url);
    where = copyString(env, path);
    snprintf(modules, sizeof modules, "%s.gitmodules", git_repository_workdir(repository));
    gitmodules = readWholeFile(modules, &size);
    startOperation(env, &operation, interactor, credentials);
    setSubmoduleOptions(&options, &operation);
    error = location == NULL || where == NULL ? -1 : git_submodule_add_setup(&submodule, repository, location, where, 1);
    if (error == 0) {
        error = git_submodule_clone(&cloned, submodule, &options);
        if (error == 0) {
            error = git_submodule_add_finalize(submodule);
        }
        if (error == 0) {
            error = git_submodule_init(submodule, 0);
        }
        if (error < 0) {
            git_repository_free(cloned);
            cloned = NULL;
            undoSubmoduleAdd(repository, where, gitmodules, size);
        }
    }
    if (error < 0) {
        throwFailure(env, &operation, "could not add the submodule");
    }
    endOperation(env, &operation);
    free(gitmodules);
    free(location);
    free(where);
    git_repository_free(cloned);
    git_submodule_free(submodule);
    git_repository_free(repository);
}

/*
 * A submodule whose work tree lost its .git file (git submodule deinit, a deleted folder) while its repository
 * is still in .git/modules gets the .git file back, as git submodule update does, instead of a new clone.
 * Returns 1 when it did: the checkout then restores the files.
 */
static int attachModuleRepository(git_repository *repository, git_submodule *submodule) {
    char folder[PATH_MAX], modules[PATH_MAX], from[PATH_MAX], to[PATH_MAX + 8], link[3 * PATH_MAX];
    const char *rest;
    struct stat status;
    size_t common = 0, i;
    FILE *out;
    snprintf(folder, sizeof folder, "%s%s", git_repository_workdir(repository), git_submodule_path(submodule));
    snprintf(modules, sizeof modules, "%smodules/%s", git_repository_path(repository), git_submodule_name(submodule));
    snprintf(link, sizeof link, "%s/.git", folder);
    if (lstat(link, &status) == 0 || stat(modules, &status) != 0 || !S_ISDIR(status.st_mode)) {
        return 0;
    }
    makeFolders(folder);
    if (realpath(folder, from) == NULL || realpath(modules, to) == NULL) {
        return 0;
    }
    for (i = 0; from[i] != '\0' && from[i] == to[i]; i++) {
        if (from[i] == '/') {
            common = i;
        }
    }
    if (from[i] == '\0' && to[i] == '/') {
        common = i;
    }
    strcpy(link, "gitdir: ");
    for (rest = from + common; *rest != '\0'; rest++) {
        if (*rest == '/') {
            strcat(link, "../");
        }
    }
    strcat(strcat(link, to + common + 1), "\n");
    snprintf(to, sizeof to, "%s/.git", folder);
    if ((out = fopen(to, "w")) == NULL || fputs(link, out) < 0 || fclose(out) != 0) {
        setError(GIT_ERROR_OS, "could not write '%s'", to);
        return -1;
    }
    return 1;
}

/* BasicSubmoduleManager.libgit2NativeSubmoduleUpdate: init, fetch if needed, check out the recorded commit. */
JNIEXPORT void JNICALL
Java_com_mathworks_cmlink_implementations_git_submodule_BasicSubmoduleManager_libgit2NativeSubmoduleUpdate(
        JNIEnv *env, jobject self, jstring repositoryPath, jstring path, jobject interactor, jobject credentials) {
    git_repository *repository = openRepository(env, repositoryPath);
    git_submodule_update_options options = GIT_SUBMODULE_UPDATE_OPTIONS_INIT;
    git_submodule *submodule = NULL;
    Operation operation;
    char *where;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    where = copyString(env, path);
    startOperation(env, &operation, interactor, credentials);
    setSubmoduleOptions(&options, &operation);
    error = where == NULL ? -1 : git_submodule_lookup(&submodule, repository, where);
    if (error == 0) {
        error = attachModuleRepository(repository, submodule);
    }
    if (error == 1) {
        options.checkout_opts.checkout_strategy = GIT_CHECKOUT_FORCE;
        error = 0;
    }
    if (error == 0) {
        git_submodule_free(submodule);
        submodule = NULL;
        error = git_submodule_lookup(&submodule, repository, where);
    }
    if (error == 0) {
        error = git_submodule_init(submodule, 0);
    }
    if (error == 0) {
        error = git_submodule_update(submodule, 1, &options);
    }
    if (error < 0) {
        throwFailure(env, &operation, "could not update the submodule");
    }
    endOperation(env, &operation);
    free(where);
    git_submodule_free(submodule);
    git_repository_free(repository);
}

/* ---- branches ---- */

static int conflictList(git_index *index, char *out, size_t size) {
    git_index_conflict_iterator *iterator = NULL;
    const git_index_entry *ancestor, *ours, *theirs;
    size_t used = snprintf(out, size, "Automatic merge failed; fix conflicts and then commit the result.");
    int error = git_index_conflict_iterator_new(&iterator, index);
    while (error == 0 && git_index_conflict_next(&ancestor, &ours, &theirs, iterator) == 0) {
        const char *path = ours != NULL ? ours->path : theirs != NULL ? theirs->path : ancestor->path;
        if (used < size) {
            used += snprintf(out + used, size - used, "\nCONFLICT: %s", path);
        }
    }
    git_index_conflict_iterator_free(iterator);
    return error;
}

/* Moves HEAD's branch (or a detached/unborn HEAD) to the commit, after a safe checkout of its tree. */
static int fastForward(git_repository *repository, const git_annotated_commit *target) {
    git_checkout_options options = GIT_CHECKOUT_OPTIONS_INIT;
    git_object *commit = NULL;
    git_reference *head = NULL, *moved = NULL;
    const git_oid *id = git_annotated_commit_id(target);
    int error = git_object_lookup(&commit, repository, id, GIT_OBJECT_COMMIT);
    options.checkout_strategy = GIT_CHECKOUT_SAFE;
    if (error == 0) {
        error = git_checkout_tree(repository, commit, &options);
    }
    if (error == 0) {
        error = git_repository_head(&head, repository);
        if (error == 0) {
            error = git_reference_set_target(&moved, head, id, "merge: Fast-forward");
        } else if (error == GIT_EUNBORNBRANCH) {
            git_reference_free(head);
            head = NULL;
            error = git_reference_lookup(&head, repository, "HEAD");
            if (error == 0) {
                error = git_reference_create(&moved, repository, git_reference_symbolic_target(head), id, 0,
                        "merge: Fast-forward");
            }
        }
    }
    git_reference_free(moved);
    git_reference_free(head);
    git_object_free(commit);
    return error;
}

/*
 * TargetedLibGit2DelegatingBranchManager.libgit2NativeMerge: merges a branch name or a commit hex into HEAD as
 * git merge does: up to date, fast-forward, or a merge that is committed when clean and otherwise leaves the
 * conflicts, MERGE_HEAD and MERGE_MSG behind and fails.
 */
JNIEXPORT void JNICALL
Java_com_mathworks_cmlink_implementations_git_branch_TargetedLibGit2DelegatingBranchManager_libgit2NativeMerge(
        JNIEnv *env, jobject self, jstring repositoryRoot, jstring branch) {
    git_repository *repository = openRepository(env, repositoryRoot);
    git_merge_options mergeOptions = GIT_MERGE_OPTIONS_INIT;
    git_checkout_options checkoutOptions = GIT_CHECKOUT_OPTIONS_INIT;
    git_annotated_commit *target = NULL;
    git_reference *reference = NULL;
    git_merge_analysis_t analysis;
    git_merge_preference_t preference;
    git_index *index = NULL;
    git_buf message = GIT_BUF_INIT, text = GIT_BUF_INIT;
    git_oid treeId;
    char conflicts[2048] = "";
    char *name;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    name = copyString(env, branch);
    if (name == NULL) {
        error = -1;
    } else if (git_repository_state(repository) != GIT_REPOSITORY_STATE_NONE) {
        git_error_set_str(GIT_ERROR_MERGE, "a merge or another operation is in progress; conclude it first");
        error = -1;
    } else if (git_reference_dwim(&reference, repository, name) == 0) {
        error = git_annotated_commit_from_ref(&target, repository, reference);
    } else {
        error = git_annotated_commit_from_revspec(&target, repository, name);
    }
    if (error == 0) {
        error = git_merge_analysis(&analysis, &preference, repository, (const git_annotated_commit **) &target, 1);
    }
    if (error == 0 && (analysis & GIT_MERGE_ANALYSIS_UP_TO_DATE)) {
        error = 0;
    } else if (error == 0 && (analysis & GIT_MERGE_ANALYSIS_FASTFORWARD)
            && !(preference & GIT_MERGE_PREFERENCE_NO_FASTFORWARD)) {
        error = fastForward(repository, target);
    } else if (error == 0) {
        checkoutOptions.checkout_strategy = GIT_CHECKOUT_SAFE | GIT_CHECKOUT_ALLOW_CONFLICTS;
        error = git_merge(repository, (const git_annotated_commit **) &target, 1, &mergeOptions, &checkoutOptions);
        if (error == 0) {
            error = git_repository_index(&index, repository);
        }
        if (error == 0 && git_index_has_conflicts(index)) {
            conflictList(index, conflicts, sizeof conflicts);
            git_error_set_str(GIT_ERROR_MERGE, conflicts);
            error = -1;
        } else if (error == 0) {
            error = git_index_write_tree(&treeId, index);
            if (error == 0) {
                error = git_repository_message(&message, repository);
            }
            if (error == 0) {
                error = commitMessage(&text, message.ptr, 1);
            }
            if (error == 0) {
                error = commitTree(repository, &treeId, text.ptr);
            }
        }
    }
    if (error < 0) {
        char what[PATH_MAX];
        snprintf(what, sizeof what, "could not merge %s", name != NULL ? name : "");
        throwFailure(env, NULL, what);
    }
    free(name);
    git_buf_dispose(&message);
    git_buf_dispose(&text);
    git_index_free(index);
    git_reference_free(reference);
    git_annotated_commit_free(target);
    git_repository_free(repository);
}

/* TargetedLibGit2DelegatingBranchManager.libgit2NativeSwitchBranch: safe checkout of a local branch. */
JNIEXPORT void JNICALL
Java_com_mathworks_cmlink_implementations_git_branch_TargetedLibGit2DelegatingBranchManager_libgit2NativeSwitchBranch(
        JNIEnv *env, jobject self, jstring repositoryRoot, jstring branchName) {
    git_repository *repository = openRepository(env, repositoryRoot);
    git_checkout_options options = GIT_CHECKOUT_OPTIONS_INIT;
    git_reference *branch = NULL;
    git_object *commit = NULL;
    char *name;
    int error;
    (void) self;
    if (repository == NULL) {
        return;
    }
    name = copyString(env, branchName);
    options.checkout_strategy = GIT_CHECKOUT_SAFE;
    error = name == NULL ? -1 : git_branch_lookup(&branch, repository, name, GIT_BRANCH_LOCAL);
    if (error == 0) {
        error = git_reference_peel(&commit, branch, GIT_OBJECT_COMMIT);
    }
    if (error == 0) {
        error = git_checkout_tree(repository, commit, &options);
    }
    if (error == 0) {
        error = git_repository_set_head(repository, git_reference_name(branch));
    }
    if (error < 0) {
        throwFailure(env, NULL, "could not switch branch");
    }
    free(name);
    git_object_free(commit);
    git_reference_free(branch);
    git_repository_free(repository);
}

/* GitPathValidator.libgit2NativeLsRemote: lists the remote's references; fails when it can't be reached. */
JNIEXPORT void JNICALL Java_com_mathworks_cmlink_implementations_git_ui_repository_GitPathValidator_libgit2NativeLsRemote(
        JNIEnv *env, jobject self, jstring path, jobject credentials) {
    git_remote_callbacks callbacks = GIT_REMOTE_CALLBACKS_INIT;
    git_remote *remote = NULL;
    const git_remote_head **heads;
    size_t count;
    Operation operation;
    char *url = copyString(env, path);
    int error;
    (void) self;
    startOperation(env, &operation, NULL, credentials);
    setCallbacks(&callbacks, &operation);
    error = url == NULL ? -1 : git_remote_create_detached(&remote, url);
    if (error == 0) {
        error = git_remote_connect(remote, GIT_DIRECTION_FETCH, &callbacks, NULL, NULL);
    }
    if (error == 0) {
        error = git_remote_ls(&heads, &count, remote);
    }
    if (error < 0) {
        throwFailure(env, &operation, "could not reach the repository");
    }
    endOperation(env, &operation);
    if (remote != NULL) {
        git_remote_disconnect(remote);
    }
    free(url);
    git_remote_free(remote);
}
