/*
 * Native half of com.example.pre_touch.SerialPort: opens the scale's serial device, puts it in raw
 * mode at the asked speed through termios, and hands the descriptor back to Java inside a
 * java.io.FileDescriptor. Any failure answers null, so the Java side throws. close() closes the
 * descriptor that the object's mFd field holds.
 */
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

/* Converte a velocidade em bps na constante do termios; 0 quando ela não existe. */
static speed_t velocidade_termios(jint bps) {
    switch (bps) {
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        default: return 0;
    }
}

JNIEXPORT jobject JNICALL Java_com_example_pre_1touch_SerialPort_open(
        JNIEnv *env, jclass classe, jstring caminho, jint baudrate, jint flags) {
    speed_t velocidade = velocidade_termios(baudrate);
    if (velocidade == 0) {
        return NULL;
    }
    const char *nome = (*env)->GetStringUTFChars(env, caminho, NULL);
    if (nome == NULL) {
        return NULL;
    }
    int fd = open(nome, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, caminho, nome);
    if (fd < 0) {
        return NULL;
    }

    struct termios modo;
    if (tcgetattr(fd, &modo) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&modo);
    cfsetispeed(&modo, velocidade);
    cfsetospeed(&modo, velocidade);
    if (tcsetattr(fd, TCSANOW, &modo) != 0) {
        close(fd);
        return NULL;
    }

    jclass tipo = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID construtor = (*env)->GetMethodID(env, tipo, "<init>", "()V");
    jfieldID campo = (*env)->GetFieldID(env, tipo, "fd", "I");
    jobject descritor = (*env)->NewObject(env, tipo, construtor);
    if (descritor == NULL) {
        close(fd);
        return NULL;
    }
    (*env)->SetIntField(env, descritor, campo, fd);
    return descritor;
}

JNIEXPORT void JNICALL Java_com_example_pre_1touch_SerialPort_close(JNIEnv *env, jobject porta) {
    jclass tipo = (*env)->GetObjectClass(env, porta);
    jfieldID campoFd = (*env)->GetFieldID(env, tipo, "mFd", "Ljava/io/FileDescriptor;");
    jobject descritor = (*env)->GetObjectField(env, porta, campoFd);
    jclass tipoDescritor = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID campo = (*env)->GetFieldID(env, tipoDescritor, "fd", "I");
    close((*env)->GetIntField(env, descritor, campo));
}
