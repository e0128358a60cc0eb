/*
 * Stand-in for the three native stream engines that the plug-in downloads at run time
 * (libhdp.so, libforcetv.so, libcde.so), which can't be had here. One library with the JNI
 * functions that Vst, ForceTV and CdeService declare: start opens a listener on 127.0.0.1 at
 * the given port and answers each HTTP request with 200 and a short body; stop closes it.
 * The Maven build compiles it with gcc and lays it out as the files that load.getSoPath fetches.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

static const char reply[] =
	"HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\nConnection: close\r\n\r\nok\n";

static int forcetv_fd = -1;
static int cde_fd = -1;

static void *serve(void *arg)
{
	int fd = (int)(long)arg;
	int c;
	while ((c = accept(fd, NULL, NULL)) >= 0) {
		char buf[4096];
		size_t got = 0;
		ssize_t n;
		struct timeval tv = { 1, 0 };
		setsockopt(c, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
		/* read the request up to the blank line that ends its headers */
		while (got < sizeof buf - 1 && (n = read(c, buf + got, sizeof buf - 1 - got)) > 0) {
			got += n;
			buf[got] = 0;
			if (strstr(buf, "\r\n\r\n"))
				break;
		}
		if (write(c, reply, sizeof reply - 1) < 0) {
			/* the player went away: nothing to answer */
		}
		close(c);
	}
	return NULL;
}

/* listens on 127.0.0.1:port and serves it in a thread of its own; -1 when it can't */
static int listen_on(int port)
{
	struct sockaddr_in addr;
	pthread_t thread;
	int one = 1;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return -1;
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (bind(fd, (struct sockaddr *)&addr, sizeof addr) < 0 || listen(fd, 16) < 0
			|| pthread_create(&thread, NULL, serve, (void *)(long)fd) != 0) {
		close(fd);
		return -1;
	}
	pthread_detach(thread);
	return fd;
}

JNIEXPORT jint JNICALL Java_com_brivelia_so_parser_Vst_start(JNIEnv *env, jobject self, jstring s)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_start(JNIEnv *env, jobject self, jint port, jint bufferSize)
{
	forcetv_fd = listen_on(port);
	return forcetv_fd < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_drarilin_android_ForceTV_stop(JNIEnv *env, jclass cls)
{
	if (forcetv_fd >= 0) {
		shutdown(forcetv_fd, SHUT_RDWR);
		close(forcetv_fd);
		forcetv_fd = -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_letv_pp_service_CdeService_start(JNIEnv *env, jobject self, jint port)
{
	cde_fd = listen_on(port);
	return cde_fd < 0 ? -1 : 0;
}
