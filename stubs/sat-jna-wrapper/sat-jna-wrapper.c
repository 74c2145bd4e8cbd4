/*
 * STAND-IN for the native P2P SDK "sat-jna-wrapper" and the P2P servers behind it, which are
 * not here. Not the SDK: a plain replacement with the functions that com.syvavio.sat and the
 * examples call, with the signatures of SatJnaWrapper.
 *
 * It holds no licence and makes none, so it refuses all that needs one, and logs why:
 * - any licence file gives a handle without a licence; its SAT and signal servers are an empty
 *   address with port 0;
 * - RegisterDevice is refused and GetUid answers "";
 * - Authenticate and Connect fail (no signal server); ConnectTunnel answers "try again later"
 *   until Start and Connect were called, then fails, and opens no port.
 * While the debug level is above 0 every call is logged, one line each, appended to the debug
 * output file (stdout before one is set).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define TRY_AGAIN_LATER 1
#define ERR_NO_LICENCE (-1)

enum { STOPPED = 0, STARTED = 1, FAILED = 2 };

static int debug_level = 0;
static char debug_file[1024] = "";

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

void *CreateLicense(const char *path)
{
	log_call("CreateLicense(%s): no licence is held, servers are empty", path ? path : "");
	return calloc(1, 1);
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

/* ---- devices ---- */

void *CreateSatRequest(const char *username, const char *password, void *license)
{
	log_call("CreateSatRequest(%s)", username);
	return calloc(1, 1);
}

void *CreateDeviceEntryRequest(const char *mac, const char *product, const char *version, const char *reference,
	const char *focal, const char *baseline, const char *mode)
{
	log_call("CreateDeviceEntryRequest(%s, %s, %s, %s)", mac, product, version, reference);
	return calloc(1, 1);
}

void AddDeviceFuncticion(void *entry, const char *slot, const char *func, int is_private, int value, const char *attribute)
{
	log_call("AddDeviceFuncticion(%s, %s, %d, %d, %s)", slot, func, is_private, value, attribute);
}

void ClearDeviceEntryRequest(void *entry)
{
	log_call("ClearDeviceEntryRequest()");
	free(entry);
}

int RegisterDevice(void *request, const char *sid, void *entry, const char *serial, char *text, char *password)
{
	copy_out(text, 256, "refused: no licence is held");
	password[0] = 0;
	log_call("RegisterDevice(%s, %s) = %d, %s", sid, serial, ERR_NO_LICENCE, text);
	return ERR_NO_LICENCE;
}

int GetUid(void *request, char *uid, const char *mac)
{
	uid[0] = 0;
	log_call("GetUid(%s) = \"\", no licence is held", mac);
	return ERR_NO_LICENCE;
}

/* ---- tunnel ---- */

struct tunnel {
	int state, started, connect_called;
	char signal_addr[64], tunnel_uid[64], tunnel_addr[64];
	int signal_port, tunnel_port;
};

void *CreateTunnelCaller(void)
{
	log_call("CreateTunnelCaller()");
	return calloc(1, sizeof(struct tunnel));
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
	t->started = 1;
	log_call("Start()");
	return 0;
}

int Authenticate(void *tunnel, const char *uid, const char *password)
{
	log_call("Authenticate(\"%s\") = %d, no signal server: no licence is held", uid, ERR_NO_LICENCE);
	return ERR_NO_LICENCE;
}

int Connect(void *tunnel, const char *target_uid)
{
	struct tunnel *t = tunnel;
	t->connect_called = 1;
	if (t->state == STARTED)
		t->state = FAILED;
	log_call("Connect(%s) = %d, no signal server: no licence is held", target_uid, ERR_NO_LICENCE);
	return ERR_NO_LICENCE;
}

int ConnectTunnel(void *tunnel, const char *uid, const char *address, int port, int *local_port, char *local_addr)
{
	struct tunnel *t = tunnel;
	if (!t->started || !t->connect_called) {
		log_call("ConnectTunnel(%s, %s:%d) = %d, try again later", uid, address, port, TRY_AGAIN_LATER);
		return TRY_AGAIN_LATER;
	}
	log_call("ConnectTunnel(%s, %s:%d) = %d, refused: no licence is held", uid, address, port, ERR_NO_LICENCE);
	return ERR_NO_LICENCE;
}

int Stop(void *tunnel)
{
	struct tunnel *t = tunnel;
	t->state = STOPPED;
	log_call("Stop()");
	return 0;
}

int GetPType(void *tunnel, const char *uid, char *p_type)
{
	p_type[0] = 0;
	log_call("GetPType(%s) = \"\"", uid);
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
	log_call("GetTunnelLinkState(%s) = 0", uid);
	return 0;
}
