/*
 * STAND-IN for the native P2P SDK "sat-jna-wrapper" and the P2P servers behind it, which are
 * not here. Not the SDK: a plain replacement with the functions that com.syvavio.sat and the
 * examples call, with the signatures of SatJnaWrapper.
 *
 * - No licence: any licence file gives a handle, and its SAT and signal servers are an empty
 *   address with port 0.
 * - Device registration is an in-memory registry: RegisterDevice keeps the entry under the MAC
 *   given as sid, makes a password and a UID; GetUid answers that UID ("" for an unknown MAC).
 * - A tunnel does no NAT traversal: once started and connected to a UID, ConnectTunnel opens a
 *   port on 127.0.0.1 that forwards every TCP connection to the target address and port.
 * - While the debug level is above 0 every call is logged, one line each, appended to the
 *   debug output file (stdout before one is set).
 */
#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define TRY_AGAIN_LATER 1
#define ERR_STOPPED (-1)
#define ERR_SOCKET (-2)
#define MAX_DEVICES 64
#define MAX_FORWARDS 16
#define MAX_FUNCTIONS 16

enum { STOPPED = 0, STARTED = 1, CONNECTED = 2 };

static int debug_level = 0;
static char debug_file[1024] = "";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void log_call(const char *fmt, ...)
{
	if (debug_level <= 0)
		return;
	FILE *f = debug_file[0] ? fopen(debug_file, "a") : stdout;
	if (!f)
		return;
	char when[32];
	time_t now = time(NULL);
	strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime(&now));
	fprintf(f, "%s [sat stand-in] ", when);
	va_list ap;
	va_start(ap, fmt);
	vfprintf(f, fmt, ap);
	va_end(ap);
	fputc('\n', f);
	if (f == stdout)
		fflush(f);
	else
		fclose(f);
}

static void copy_out(char *dst, size_t size, const char *src)
{
	snprintf(dst, size, "%s", src ? src : "");
}

void SetDebugLevel(int level)
{
	debug_level = level;
	log_call("SetDebugLevel(%d)", level);
}

void SetDebugOutputFile(const char *filename)
{
	copy_out(debug_file, sizeof debug_file, filename);
	log_call("SetDebugOutputFile(%s)", debug_file);
}

/* ---- licence ---- */

struct license {
	char path[1024];
};

void *CreateLicense(const char *path)
{
	struct license *l = calloc(1, sizeof *l);
	copy_out(l->path, sizeof l->path, path);
	log_call("CreateLicense(%s): no licence is held, servers are empty", l->path);
	return l;
}

int GetSatServer(void *license, char *address, int *port)
{
	address[0] = 0;
	*port = 0;
	log_call("GetSatServer() = \"\":0");
	return 0;
}

int GetSignalServer(void *license, char *address, int *ports, int count)
{
	address[0] = 0;
	for (int i = 0; i < count; i++)
		ports[i] = 0;
	log_call("GetSignalServer() = \"\", %d ports 0", count);
	return 0;
}

/* ---- device registry ---- */

struct device_entry {
	char mac[64], product[64], version[64], reference[64];
	int functions;
};

struct device {
	char mac[64], uid[64], password[64];
};

static struct device devices[MAX_DEVICES];
static int device_count = 0;

void *CreateSatRequest(const char *username, const char *password, void *license)
{
	log_call("CreateSatRequest(%s)", username);
	return calloc(1, 1);
}

void *CreateDeviceEntryRequest(const char *mac, const char *product, const char *version, const char *reference,
	const char *focal, const char *baseline, const char *mode)
{
	struct device_entry *e = calloc(1, sizeof *e);
	copy_out(e->mac, sizeof e->mac, mac);
	copy_out(e->product, sizeof e->product, product);
	copy_out(e->version, sizeof e->version, version);
	copy_out(e->reference, sizeof e->reference, reference);
	log_call("CreateDeviceEntryRequest(%s, %s, %s, %s)", e->mac, e->product, e->version, e->reference);
	return e;
}

void AddDeviceFuncticion(void *entry, const char *slot, const char *func, int is_private, int value, const char *attribute)
{
	struct device_entry *e = entry;
	if (e->functions < MAX_FUNCTIONS)
		e->functions++;
	log_call("AddDeviceFuncticion(%s, %s, %d, %d, %s)", slot, func, is_private, value, attribute);
}

void ClearDeviceEntryRequest(void *entry)
{
	log_call("ClearDeviceEntryRequest()");
	free(entry);
}

static struct device *find_device(const char *mac)
{
	for (int i = 0; i < device_count; i++)
		if (strcmp(devices[i].mac, mac) == 0)
			return &devices[i];
	return NULL;
}

/* The UID: the product's first letter and the number of functions, "CC-", then the MAC. */
int RegisterDevice(void *request, const char *sid, void *entry, const char *serial, char *text, char *password)
{
	struct device_entry *e = entry;
	pthread_mutex_lock(&lock);
	struct device *d = find_device(sid);
	if (!d && device_count < MAX_DEVICES)
		d = &devices[device_count++];
	if (!d) {
		pthread_mutex_unlock(&lock);
		copy_out(text, 256, "registry full");
		password[0] = 0;
		return -1;
	}
	copy_out(d->mac, sizeof d->mac, sid);
	char letter = e->product[0] >= 'a' && e->product[0] <= 'z' ? e->product[0] - 32 : e->product[0];
	snprintf(d->uid, sizeof d->uid, "%c%02dCC-%s", letter ? letter : 'X', e->functions, sid);
	unsigned long h = 5381;
	for (const char *p = d->uid; *p; p++)
		h = h * 33 + (unsigned char)*p;
	snprintf(d->password, sizeof d->password, "%010lx", h & 0xffffffffffUL);
	snprintf(text, 256, "registered %s as %s", sid, d->uid);
	copy_out(password, 64, d->password);
	pthread_mutex_unlock(&lock);
	log_call("RegisterDevice(%s, %s) = %s", sid, serial, text);
	return 0;
}

int GetUid(void *request, char *uid, const char *mac)
{
	pthread_mutex_lock(&lock);
	struct device *d = find_device(mac);
	copy_out(uid, 64, d ? d->uid : "");
	pthread_mutex_unlock(&lock);
	log_call("GetUid(%s) = \"%s\"", mac, uid);
	return d ? 0 : -1;
}

/* ---- tunnel ---- */

struct forward {
	char uid[64], addr[64];
	int port, local_port, listen_fd;
	struct tunnel *tunnel;
};

struct tunnel {
	int state, stopped;
	char own_uid[64], target_uid[64], signal_addr[64], tunnel_uid[64], tunnel_addr[64];
	int signal_port, tunnel_port;
	struct forward forwards[MAX_FORWARDS];
	int forward_count;
	pthread_mutex_t lock;
};

void *CreateTunnelCaller(void)
{
	struct tunnel *t = calloc(1, sizeof *t);
	pthread_mutex_init(&t->lock, NULL);
	log_call("CreateTunnelCaller()");
	return t;
}

int SetSignalServer(void *tunnel, const char *address, int *ports, int count)
{
	struct tunnel *t = tunnel;
	copy_out(t->signal_addr, sizeof t->signal_addr, address);
	t->signal_port = count > 0 ? ports[0] : 0;
	log_call("SetSignalServer(\"%s\", %d)", t->signal_addr, t->signal_port);
	return 0;
}

int SetTunnelServer(void *tunnel, const char *uid, const char *address, int port)
{
	struct tunnel *t = tunnel;
	copy_out(t->tunnel_uid, sizeof t->tunnel_uid, uid);
	copy_out(t->tunnel_addr, sizeof t->tunnel_addr, address);
	t->tunnel_port = port;
	log_call("SetTunnelServer(\"%s\", \"%s\", %d)", t->tunnel_uid, t->tunnel_addr, port);
	return 0;
}

int EnableConfigCache(void *tunnel, const char *filename, int timeout)
{
	struct tunnel *t = tunnel;
	FILE *f = fopen(filename, "w");
	if (!f) {
		log_call("EnableConfigCache(%s) cannot write", filename);
		return -1;
	}
	fprintf(f, "signal_server=%s:%d\ntunnel_server=%s %s:%d\ntimeout=%d\n", t->signal_addr, t->signal_port,
		t->tunnel_uid, t->tunnel_addr, t->tunnel_port, timeout);
	fclose(f);
	log_call("EnableConfigCache(%s, %d)", filename, timeout);
	return 0;
}

int Start(void *tunnel)
{
	struct tunnel *t = tunnel;
	t->state = STARTED;
	t->stopped = 0;
	log_call("Start()");
	return 0;
}

int Authenticate(void *tunnel, const char *uid, const char *password)
{
	struct tunnel *t = tunnel;
	copy_out(t->own_uid, sizeof t->own_uid, uid);
	log_call("Authenticate(\"%s\")", t->own_uid);
	return 0;
}

int Connect(void *tunnel, const char *target_uid)
{
	struct tunnel *t = tunnel;
	copy_out(t->target_uid, sizeof t->target_uid, target_uid);
	if (t->state == STARTED)
		t->state = CONNECTED;
	log_call("Connect(%s)", target_uid);
	return 0;
}

struct pipe_args {
	int a, b;
};

/* Copies both ways until either side closes. */
static void *pump(void *arg)
{
	struct pipe_args *p = arg;
	struct pollfd fds[2] = { { p->a, POLLIN, 0 }, { p->b, POLLIN, 0 } };
	char buf[16384];
	for (;;) {
		if (poll(fds, 2, -1) < 0)
			break;
		int i = (fds[0].revents & (POLLIN | POLLHUP | POLLERR)) ? 0 : 1;
		ssize_t n = recv(fds[i].fd, buf, sizeof buf, 0);
		if (n <= 0 || send(fds[1 - i].fd, buf, n, MSG_NOSIGNAL) != n)
			break;
	}
	close(p->a);
	close(p->b);
	free(p);
	return NULL;
}

static void *accept_loop(void *arg)
{
	struct forward *fw = arg;
	for (;;) {
		int c = accept(fw->listen_fd, NULL, NULL);
		if (c < 0)
			break;
		int s = socket(AF_INET, SOCK_STREAM, 0);
		struct sockaddr_in to = { 0 };
		to.sin_family = AF_INET;
		to.sin_port = htons(fw->port);
		inet_pton(AF_INET, fw->addr, &to.sin_addr);
		if (connect(s, (struct sockaddr *)&to, sizeof to) < 0) {
			log_call("forward %d -> %s:%d refused", fw->local_port, fw->addr, fw->port);
			close(s);
			close(c);
			continue;
		}
		struct pipe_args *p = malloc(sizeof *p);
		p->a = c;
		p->b = s;
		pthread_t th;
		pthread_create(&th, NULL, pump, p);
		pthread_detach(th);
	}
	return NULL;
}

int ConnectTunnel(void *tunnel, const char *uid, const char *address, int port, int *local_port, char *local_addr)
{
	struct tunnel *t = tunnel;
	const char *addr = (address && address[0]) ? address : "127.0.0.1";
	if (t->stopped) {
		log_call("ConnectTunnel(%s, %s:%d) = %d, stopped", uid, addr, port, ERR_STOPPED);
		return ERR_STOPPED;
	}
	if (t->state != CONNECTED || strcmp(uid, t->target_uid) != 0) {
		log_call("ConnectTunnel(%s, %s:%d) = %d, try again later", uid, addr, port, TRY_AGAIN_LATER);
		return TRY_AGAIN_LATER;
	}
	pthread_mutex_lock(&t->lock);
	struct forward *fw = NULL;
	for (int i = 0; i < t->forward_count; i++)
		if (strcmp(t->forwards[i].addr, addr) == 0 && t->forwards[i].port == port)
			fw = &t->forwards[i];
	if (!fw && t->forward_count < MAX_FORWARDS) {
		int fd = socket(AF_INET, SOCK_STREAM, 0);
		struct sockaddr_in sa = { 0 };
		socklen_t len = sizeof sa;
		sa.sin_family = AF_INET;
		sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
		if (bind(fd, (struct sockaddr *)&sa, sizeof sa) == 0 && listen(fd, 16) == 0
			&& getsockname(fd, (struct sockaddr *)&sa, &len) == 0) {
			fw = &t->forwards[t->forward_count++];
			copy_out(fw->uid, sizeof fw->uid, uid);
			copy_out(fw->addr, sizeof fw->addr, addr);
			fw->port = port;
			fw->local_port = ntohs(sa.sin_port);
			fw->listen_fd = fd;
			fw->tunnel = t;
			pthread_t th;
			pthread_create(&th, NULL, accept_loop, fw);
			pthread_detach(th);
		} else {
			close(fd);
		}
	}
	pthread_mutex_unlock(&t->lock);
	if (!fw) {
		log_call("ConnectTunnel(%s, %s:%d) = %d, no local port", uid, addr, port, ERR_SOCKET);
		return ERR_SOCKET;
	}
	*local_port = fw->local_port;
	copy_out(local_addr, 64, "127.0.0.1");
	log_call("ConnectTunnel(%s, %s:%d) = 0, local port 127.0.0.1:%d", uid, addr, port, fw->local_port);
	return 0;
}

int Stop(void *tunnel)
{
	struct tunnel *t = tunnel;
	pthread_mutex_lock(&t->lock);
	for (int i = 0; i < t->forward_count; i++) {
		shutdown(t->forwards[i].listen_fd, SHUT_RDWR);
		close(t->forwards[i].listen_fd);
	}
	log_call("Stop(): %d forwards closed", t->forward_count);
	t->forward_count = 0;
	t->state = STOPPED;
	t->stopped = 1;
	pthread_mutex_unlock(&t->lock);
	return 0;
}

/* 1 while a forward to that uid is open */
static int linked(struct tunnel *t, const char *uid)
{
	int found = 0;
	pthread_mutex_lock(&t->lock);
	for (int i = 0; i < t->forward_count; i++)
		found |= strcmp(t->forwards[i].uid, uid) == 0;
	pthread_mutex_unlock(&t->lock);
	return found;
}

int GetPType(void *tunnel, const char *uid, char *p_type)
{
	copy_out(p_type, 64, linked(tunnel, uid) ? "local forward" : "");
	log_call("GetPType(%s) = \"%s\"", uid, p_type);
	return 0;
}

int GetState(void *tunnel)
{
	struct tunnel *t = tunnel;
	log_call("GetState() = %d", t->state);
	return t->state;
}

int GetTunnelLinkState(void *tunnel, const char *uid)
{
	int state = linked(tunnel, uid);
	log_call("GetTunnelLinkState(%s) = %d", uid, state);
	return state;
}
