/*
 * Stand-in for the database's native client libraries (mdsjni, mdsjnit, lcbjni, lcbjnit): the same code is
 * built under each name. On load it asks com.selberix.stubs.NativeBridge for the library's native methods,
 * binds each to a libffi closure, and each closure boxes its arguments and calls NativeBridge.dispatch,
 * which runs the Java stand-in of that native. An exception thrown there stays pending for the caller.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jobject method;   /* global ref to the java.lang.reflect.Method */
    char *codes;      /* return code, then one code a parameter: V Z B C S I J D or L */
    int count;
    ffi_cif cif;
    ffi_type **types;
} binding;

static jclass bridge, objectClass;
static jmethodID dispatch;
static jclass boxes[128];
static jmethodID valueOf[128], unbox[128];

static void box_type(JNIEnv *env, char code, const char *cls, const char *prim) {
    char sig[64], name[32];
    jclass c = (*env)->FindClass(env, cls);
    boxes[(int) code] = (*env)->NewGlobalRef(env, c);
    snprintf(sig, sizeof sig, "(%c)L%s;", code, cls);
    valueOf[(int) code] = (*env)->GetStaticMethodID(env, c, "valueOf", sig);
    snprintf(name, sizeof name, "%sValue", prim);
    snprintf(sig, sizeof sig, "()%c", code);
    /* numbers unbox through Number, so a handler may answer a long where the native gives an int */
    if (code != 'Z' && code != 'C')
        c = (*env)->FindClass(env, "java/lang/Number");
    unbox[(int) code] = (*env)->GetMethodID(env, c, name, sig);
}

static ffi_type *ffi_of(char code) {
    switch (code) {
    case 'V': return &ffi_type_void;
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'D': return &ffi_type_double;
    default: return &ffi_type_pointer;
    }
}

static jobject box(JNIEnv *env, char code, void *arg) {
    jclass c = boxes[(int) code];
    jmethodID m = valueOf[(int) code];
    switch (code) {
    case 'Z': return (*env)->CallStaticObjectMethod(env, c, m, *(jboolean *) arg);
    case 'B': return (*env)->CallStaticObjectMethod(env, c, m, *(jbyte *) arg);
    case 'C': return (*env)->CallStaticObjectMethod(env, c, m, *(jchar *) arg);
    case 'S': return (*env)->CallStaticObjectMethod(env, c, m, *(jshort *) arg);
    case 'I': return (*env)->CallStaticObjectMethod(env, c, m, *(jint *) arg);
    case 'J': return (*env)->CallStaticObjectMethod(env, c, m, *(jlong *) arg);
    case 'D': return (*env)->CallStaticObjectMethod(env, c, m, *(jdouble *) arg);
    default: return (*env)->NewLocalRef(env, *(jobject *) arg);
    }
}

static void call(ffi_cif *cif, void *ret, void **args, void *data) {
    binding *b = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jobject self = *(jobject *) args[1];
    char code = b->codes[0];
    jobjectArray array = (*env)->NewObjectArray(env, b->count, objectClass, NULL);
    for (int i = 0; i < b->count; i++) {
        jobject boxed = box(env, b->codes[i + 1], args[i + 2]);
        (*env)->SetObjectArrayElement(env, array, i, boxed);
        (*env)->DeleteLocalRef(env, boxed);
    }
    jobject result = (*env)->CallStaticObjectMethod(env, bridge, dispatch, b->method, self, array);
    (*env)->DeleteLocalRef(env, array);
    int failed = (*env)->ExceptionCheck(env) || (result == NULL && code != 'L');
    if (code == 'V')
        return;
    if (code == 'L') {
        *(jobject *) ret = failed ? NULL : result;
        return;
    }
    if (code == 'J') {
        *(jlong *) ret = failed ? 0 : (*env)->CallLongMethod(env, result, unbox['J']);
    } else if (code == 'D') {
        *(jdouble *) ret = failed ? 0 : (*env)->CallDoubleMethod(env, result, unbox['D']);
    } else {
        ffi_arg v = 0;
        if (!failed) {
            switch (code) {
            case 'Z': v = (*env)->CallBooleanMethod(env, result, unbox['Z']); break;
            case 'B': v = (*env)->CallByteMethod(env, result, unbox['B']); break;
            case 'C': v = (*env)->CallCharMethod(env, result, unbox['C']); break;
            case 'S': v = (*env)->CallShortMethod(env, result, unbox['S']); break;
            default: v = (ffi_sarg) (*env)->CallIntMethod(env, result, unbox['I']); break;
            }
        }
        *(ffi_arg *) ret = v;
    }
    if (result != NULL)
        (*env)->DeleteLocalRef(env, result);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
        return JNI_ERR;
    bridge = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/selberix/stubs/NativeBridge"));
    if (bridge == NULL)
        return JNI_ERR;
    objectClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    dispatch = (*env)->GetStaticMethodID(env, bridge, "dispatch",
        "(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
    box_type(env, 'Z', "java/lang/Boolean", "boolean");
    box_type(env, 'B', "java/lang/Byte", "byte");
    box_type(env, 'C', "java/lang/Character", "char");
    box_type(env, 'S', "java/lang/Short", "short");
    box_type(env, 'I', "java/lang/Integer", "int");
    box_type(env, 'J', "java/lang/Long", "long");
    box_type(env, 'D', "java/lang/Double", "double");

    /* NativeBridge.natives(): for each native, {Method, Class, name, JNI signature, codes} */
    jmethodID natives = (*env)->GetStaticMethodID(env, bridge, "natives", "()[Ljava/lang/Object;");
    jobjectArray list = (*env)->CallStaticObjectMethod(env, bridge, natives);
    if ((*env)->ExceptionCheck(env))
        return JNI_ERR;
    jsize n = (*env)->GetArrayLength(env, list);
    for (jsize i = 0; i < n; i += 5) {
        jobject method = (*env)->GetObjectArrayElement(env, list, i);
        jclass owner = (*env)->GetObjectArrayElement(env, list, i + 1);
        jstring name = (*env)->GetObjectArrayElement(env, list, i + 2);
        jstring signature = (*env)->GetObjectArrayElement(env, list, i + 3);
        jstring codes = (*env)->GetObjectArrayElement(env, list, i + 4);
        binding *b = calloc(1, sizeof(binding));
        b->method = (*env)->NewGlobalRef(env, method);
        const char *c = (*env)->GetStringUTFChars(env, codes, NULL);
        b->codes = strdup(c);
        (*env)->ReleaseStringUTFChars(env, codes, c);
        b->count = (int) strlen(b->codes) - 1;
        b->types = calloc(b->count + 2, sizeof(ffi_type *));
        b->types[0] = &ffi_type_pointer;
        b->types[1] = &ffi_type_pointer;
        for (int k = 0; k < b->count; k++)
            b->types[k + 2] = ffi_of(b->codes[k + 1]);
        if (ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->count + 2, ffi_of(b->codes[0]), b->types) != FFI_OK)
            return JNI_ERR;
        void *code;
        ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
        if (closure == NULL || ffi_prep_closure_loc(closure, &b->cif, call, b, code) != FFI_OK)
            return JNI_ERR;
        JNINativeMethod m;
        m.name = (char *) (*env)->GetStringUTFChars(env, name, NULL);
        m.signature = (char *) (*env)->GetStringUTFChars(env, signature, NULL);
        m.fnPtr = code;
        jint rc = (*env)->RegisterNatives(env, owner, &m, 1);
        (*env)->ReleaseStringUTFChars(env, name, m.name);
        (*env)->ReleaseStringUTFChars(env, signature, m.signature);
        if (rc != JNI_OK)
            return JNI_ERR;
        (*env)->DeleteLocalRef(env, method);
        (*env)->DeleteLocalRef(env, owner);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, signature);
        (*env)->DeleteLocalRef(env, codes);
    }
    return JNI_VERSION_1_8;
}
