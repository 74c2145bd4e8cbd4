/*
 * Copies a bundled VLC native package (libvlc plus its plugin files) out of the application's JAR
 * into Common.VLC_v2_Dir, registers a folder with JNA as the libvlc search path, and builds one
 * vlcj MediaPlayerFactory configured with caching and frame-dropping options. The constructor
 * chooses the Windows or macOS file and folder lists and at once starts a background thread, so
 * all disk and native work happens off the caller's thread. A static install state shared by every
 * instance, together with an INI file in Common.ClientDir that records the installed package
 * version, decides whether extraction runs: it is skipped when the recorded version is at least
 * the bundled one. Inside run the order is fixed: files go to disk, then the search path is added,
 * and only then is the factory created, which GetPlayerFactory returns once that thread is done.
 */
package com.syvavio.vlc.windows;

import com.syvavio.common.Common;
import com.sun.jna.NativeLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;

import uk.co.caprica.vlcj.player.MediaPlayerFactory;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;

/**
 * Implements Runnable so the constructor can hand the instance itself to a new thread; run is the
 * single entry point for extraction, path registration and factory creation, and each instance
 * runs it once.
 */
@SuppressWarnings("unused")
public class VLC_DLL_v2 implements Runnable{
	/**
	 * Arguments passed to every MediaPlayerFactory created here: 500 ms caching for TCP, RealRTSP
	 * and RTP input, plus the frame-dropping, frame-skipping and synchronisation switches that
	 * follow. The array is public and its elements can be reassigned, so a change made by any
	 * caller alters the arguments of factories built afterwards.
	 */
	public static final String[] default_option = {"--tcp-caching=500","--realrtsp-caching=500","--rtp-caching=500"
		    , "--drop-late-frames","--skip-frames","--clock-synchro=0","--network-synchronisation","--no-sout-ts-alignment"
		   };
/**
 * Refers to the very same array object as default_option, not a copy, so the two can never differ;
 * writing an element through either name changes both.
 */
public static final String[] cloud_option = default_option;
	
	/**
	 * Package versions bundled in this JAR for each platform. An installed copy whose recorded
	 * version is lower than the value for the running platform is extracted again, so raising one
	 * of these makes every client on that platform reinstall on its next start.
	 */
	private static final int THIS_VERSION_MAC = 3;
	private static final int THIS_VERSION_WINDOWS = 3;
	/**
	 * Stays 0 when Common.OperatingSystem is neither windows nor mac, because the switch below has
	 * no default branch; with 0, any recorded version that is not negative passes the check in
	 * checkSymbol.
	 */
	private static int THIS_VERSION = 0;
	static{
		switch (Common.OperatingSystem) {
		case windows:
			THIS_VERSION = THIS_VERSION_WINDOWS;
			break;
		case mac:
			THIS_VERSION = THIS_VERSION_MAC;
			break;
		}
	}
	/**
	 * Exposes the version picked for the running platform, the same number that writeSymbol stores
	 * and checkSymbol compares against.
	 */
	public static int getVersion() { return THIS_VERSION; }
	public JLabel jlabel;
	public String uid = "";
	private static final String INSTALLING_MESSAGE = "<html>installing VLC package...</html>";
	/**
	 * Holds only a file name; checkSymbol and writeSymbol both append it to Common.ClientDir, so
	 * the version marker lives apart from the extracted files under Common.VLC_v2_Dir.
	 */
	private String INI_FILE = "VLC_v2.ini";
	/**
	 * Created lazily by GetMediaPlayerFactory; it stays null until the background thread reaches
	 * the end of run, so reads through GetPlayerFactory before then return null.
	 */
	private MediaPlayerFactory mediaPlayerFactory = null;
	/**
	 * Static, so every instance shares it; it serves both as the lock that serializes
	 * extractLibrary across threads and as the install state described above extractLibrary.
	 * Nothing sets it back once it reaches 2, so after one completed pass later instances in the
	 * same JVM skip the INI check entirely.
	 */
	private static AtomicInteger install_state = new AtomicInteger(0);
	private static AtomicBoolean file_check = new AtomicBoolean(false);
	/**
	 * Resource paths inside the JAR, each starting with /resource/; the constructor fills this per
	 * platform, and on any other platform it stays empty, so extraction then copies nothing but
	 * still writes the marker.
	 */
	private String []FileList = {};
	/**
	 * Folders created under Common.VLC_v2_Dir before any file is copied. The Windows list names
	 * every plugin subfolder, including several that no FileList entry uses, while the mac list
	 * has just lib and plugins because all its files sit directly in those two.
	 */
	private String []DirList = {};
	
	/**
	 * The background thread started by the constructor; a caller that needs the factory can join
	 * it, after which GetPlayerFactory returns whatever run stored.
	 */
	public Thread t;
	/**
	 * Both lists are assigned before t.start(), and Thread.start makes those writes visible to the
	 * new thread, so run never sees the empty defaults on windows or mac. Because the thread
	 * starts here, constructing an instance returns at once while extraction proceeds in the
	 * background.
	 */
	public VLC_DLL_v2() {
		switch (Common.OperatingSystem) {
		case windows:
			// Windows uses the package laid out with the core DLLs at its root and the plugin DLLs
			// grouped into category folders, each of which also appears in DirList below.
			FileList = new String []{
			"/resource/vlc2_0_0/axvlc.dll",
			"/resource/vlc2_0_0/libvlc.dll",
			"/resource/vlc2_0_0/libvlccore.dll",
			"/resource/vlc2_0_0/npvlc.dll",
			"/resource/vlc2_0_0/plugins/access/libaccess_ftp_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libaccess_http_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libaccess_mms_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libaccess_tcp_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libaccess_udp_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libfilesystem_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/librtp_plugin.dll",
			"/resource/vlc2_0_0/plugins/access/libsdp_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/liba52tofloat32_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/liba52tospdif_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libaudiobargraph_a_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libaudio_format_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libchorus_flanger_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libcompressor_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libconverter_fixed_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libdolby_surround_decoder_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libdtstospdif_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libequalizer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libheadphone_channel_mixer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libkaraoke_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libmono_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libnormvol_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libparam_eq_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libscaletempo_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libsimple_channel_mixer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libspatializer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libspeex_resampler_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_filter/libtrivial_channel_mixer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_mixer/libfixed32_mixer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_mixer/libfloat32_mixer_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_output/libadummy_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_output/libamem_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_output/libaout_directx_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_output/libaout_file_plugin.dll",
			"/resource/vlc2_0_0/plugins/audio_output/libwaveout_plugin.dll",
			"/resource/vlc2_0_0/plugins/codec/libavcodec_plugin.dll",
			"/resource/vlc2_0_0/plugins/codec/liblibmpeg2_plugin.dll",
			"/resource/vlc2_0_0/plugins/codec/libmpeg_audio_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libau_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libavi_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libdemuxdump_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libdemux_stl_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libdirac_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libes_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libimage_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/liblive555_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libmjpeg_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libmpgv_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libnsc_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libnsv_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libnuv_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libps_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/librawaud_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/librawdv_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libsmf_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libts_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libtta_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libty_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libvc1_plugin.dll",
			"/resource/vlc2_0_0/plugins/demux/libxa_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libaudioscrobbler_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libexport_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/liblogger_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libmemcpy_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libosd_parser_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libstats_plugin.dll",
			"/resource/vlc2_0_0/plugins/misc/libvod_rtsp_plugin.dll",
			"/resource/vlc2_0_0/plugins/mmx/libi420_rgb_mmx_plugin.dll",
			"/resource/vlc2_0_0/plugins/mmx/libi420_yuy2_mmx_plugin.dll",
			"/resource/vlc2_0_0/plugins/mmx/libi422_yuy2_mmx_plugin.dll",
			"/resource/vlc2_0_0/plugins/mmx/libmemcpymmx_plugin.dll",
			"/resource/vlc2_0_0/plugins/mmxext/libmemcpymmxext_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_asf_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_avi_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_dummy_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_mp4_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_mpjpeg_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_ogg_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_ps_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_ts_plugin.dll",
			"/resource/vlc2_0_0/plugins/mux/libmux_wav_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_copy_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_dirac_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_flac_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_h264_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_mlp_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_mpeg4audio_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_mpeg4video_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_mpegvideo_plugin.dll",
			"/resource/vlc2_0_0/plugins/packetizer/libpacketizer_vc1_plugin.dll",
			"/resource/vlc2_0_0/plugins/plugins.dat",
			"/resource/vlc2_0_0/plugins/sse2/libi420_rgb_sse2_plugin.dll",
			"/resource/vlc2_0_0/plugins/sse2/libi420_yuy2_sse2_plugin.dll",
			"/resource/vlc2_0_0/plugins/sse2/libi422_yuy2_sse2_plugin.dll",
			"/resource/vlc2_0_0/plugins/stream_filter/libstream_filter_httplive_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libgrey_yuv_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libi420_rgb_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libi420_yuy2_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libi422_i420_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libi422_yuy2_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/librv32_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libyuy2_i420_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_chroma/libyuy2_i422_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libadjust_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libalphamask_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libantiflicker_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libatmo_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libaudiobargraph_v_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libball_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libblendbench_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libblend_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libbluescreen_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libcanvas_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libchain_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libclone_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libcolorthres_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libcroppadd_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libdeinterlace_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/liberase_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libgaussianblur_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libgradfun_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libgradient_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libgrain_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libhqdn3d_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libinvert_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/liblogo_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libmagnify_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libmarq_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libmirror_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libmosaic_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libmotionblur_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libpanoramix_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libposterize_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libpostproc_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libpsychedelic_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libripple_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libscale_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libscene_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libsepia_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libsharpen_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libswscale_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libtransform_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libwall_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libwave_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_filter/libyuvp_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libdirect2d_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libdirect3d_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libdirectx_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libdrawable_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libglwin32_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libvdummy_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libvmem_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libwingdi_plugin.dll",
			"/resource/vlc2_0_0/plugins/video_output/libyuv_plugin.dll"
			};
			DirList = new String[]{
					"/resource/vlc2_0_0/plugins",
					"/resource/vlc2_0_0/plugins/access",
					"/resource/vlc2_0_0/plugins/access_output",
					"/resource/vlc2_0_0/plugins/audio_filter",
					"/resource/vlc2_0_0/plugins/audio_mixer",
					"/resource/vlc2_0_0/plugins/audio_output",
					"/resource/vlc2_0_0/plugins/codec",
					"/resource/vlc2_0_0/plugins/control",
					"/resource/vlc2_0_0/plugins/demux",
					"/resource/vlc2_0_0/plugins/media_library",
					"/resource/vlc2_0_0/plugins/meta_engine",
					"/resource/vlc2_0_0/plugins/misc",
					"/resource/vlc2_0_0/plugins/mmx",
					"/resource/vlc2_0_0/plugins/mmxext",
					"/resource/vlc2_0_0/plugins/mux",
					"/resource/vlc2_0_0/plugins/packetizer",
					"/resource/vlc2_0_0/plugins/services_discovery",
					"/resource/vlc2_0_0/plugins/sse2",
					"/resource/vlc2_0_0/plugins/stream_filter",
					"/resource/vlc2_0_0/plugins/stream_out",
					"/resource/vlc2_0_0/plugins/video_chroma",
					"/resource/vlc2_0_0/plugins/video_filter",
					"/resource/vlc2_0_0/plugins/video_output",
					"/resource/vlc2_0_0/plugins/visualization"
			};
			break;
			
		case mac:
			// The macOS package is flat: the libvlc and libvlccore dylibs under lib and every
			// plugin directly under plugins, matching the two DirList entries.
			FileList = new String []{
			"/resource/vlc2_0_3_mac/lib/libvlc.5.dylib",
			"/resource/vlc2_0_3_mac/lib/libvlc.dylib",
			"/resource/vlc2_0_3_mac/lib/libvlccore.5.dylib",
			"/resource/vlc2_0_3_mac/lib/libvlccore.dylib",
			"/resource/vlc2_0_3_mac/plugins/liba52_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liba52tofloat32_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liba52tospdif_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_attachment_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_bd_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_eyetv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_ftp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_http_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_imem_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_mms_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_dummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_file_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_http_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_livehttp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_shout_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_output_udp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_rar_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_realrtsp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_shm_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_tcp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_udp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaccess_vdr_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libadjust_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libadpcm_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libadummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaes3_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaiff_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libalphamask_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libamem_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libantiflicker_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaout_file_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaraw_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libasf_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libau_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaudio_format_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaudiobargraph_a_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaudiobargraph_v_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libaudioscrobbler_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libauhal_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libavcodec_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libavi_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libball_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libblend_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libblendbench_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libbluescreen_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcaca_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcanvas_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcdda_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcdg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libchain_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libchorus_flanger_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libclone_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcolorthres_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcompressor_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libconverter_fixed_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcroppadd_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libcvdsub_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libddummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdecomp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdeinterlace_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdemux_cdg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdemux_stl_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdemuxdump_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdirac_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdolby_surround_decoder_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdts_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdtstofloat32_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdtstospdif_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdvbsub_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdvdnav_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdvdread_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libdynamicoverlay_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libedummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libequalizer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liberase_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libes_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libexport_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libextract_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfaad_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfilesystem_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfixed32_mixer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libflac_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libflacsys_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfloat32_mixer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfluidsynth_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfolder_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libfreetype_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgaussianblur_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgestures_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgme_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgnutls_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgoom_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgradfun_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgradient_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgrain_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgrey_yuv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libgrowl_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libh264_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libheadphone_channel_mixer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libhotkeys_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libhqdn3d_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_rgb_mmx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_rgb_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_rgb_sse2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_yuy2_mmx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_yuy2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi420_yuy2_sse2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi422_i420_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi422_yuy2_mmx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi422_yuy2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libi422_yuy2_sse2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libidummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libimage_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libinvert_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libkaraoke_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libkate_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblibass_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblibbluray_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblibmpeg2_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblive555_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblogger_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblogo_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblpcm_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liblua_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmacosx_dialog_provider_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmacosx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmagnify_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmarq_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmediadirs_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmemcpy3dn_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmemcpy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmemcpymmx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmemcpymmxext_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmirror_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmjpeg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmkv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmod_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmono_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmosaic_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmotion_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmotionblur_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmotiondetect_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmp4_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmpc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmpeg_audio_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmpgatofixed32_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmpgv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_asf_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_avi_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_dummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_mp4_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_mpjpeg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_ogg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_ps_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_ts_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libmux_wav_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libncurses_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libnetsync_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libnormvol_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libnsc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libnsv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libnuv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libogg_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/liboldrc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libosd_parser_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libosdmenu_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_copy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_dirac_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_flac_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_h264_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_mlp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_mpeg4audio_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_mpeg4video_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_mpegvideo_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpacketizer_vc1_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libparam_eq_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libplaylist_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpng_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpodcast_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libposterize_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpostproc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libps_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpsychedelic_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpuzzle_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libpva_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libqtcapture_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libqtsound_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libquartztext_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librawaud_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librawdv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librawvid_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librawvideo_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libreal_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libremoteosd_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libripple_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librotate_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librss_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librtp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/librv32_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsamplerate_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsap_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libscale_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libscaletempo_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libscene_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libschroedinger_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libscreen_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsdp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsepia_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsharpen_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsid_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsimple_channel_mixer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsmf_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libspatializer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libspeex_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libspeex_resampler_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libspudec_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstats_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstl_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_filter_dash_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_filter_httplive_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_filter_rar_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_filter_record_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_autodel_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_bridge_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_delay_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_description_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_display_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_dummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_duplicate_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_es_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_gather_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_langfromtelx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_mosaic_bridge_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_raop_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_record_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_rtp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_select_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_setid_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_smem_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_standard_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libstream_out_transcode_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsubsdec_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsubsdelay_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsubsusf_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsubtitle_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libsvcdsub_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libswscale_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libt140_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtaglib_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtdummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtelx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtheora_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtransform_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtrivial_channel_mixer_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libts_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtta_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libtwolame_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libty_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libugly_resampler_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libupnp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvc1_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvcd_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvdummy_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvisual_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvmem_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvobsub_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvoc_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvod_rtsp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvorbis_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libvout_macosx_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libwall_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libwav_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libwave_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libx264_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libxa_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libxml_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libyuv_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libyuvp_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libyuy2_i420_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libyuy2_i422_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libzip_plugin.dylib",
			"/resource/vlc2_0_3_mac/plugins/libzvbi_plugin.dylib"};
			DirList = new String[]{
					"/resource/vlc2_0_3_mac/lib",
					"/resource/vlc2_0_3_mac/plugins"
			};
			break;
		}
		// Runs run() on a new thread; since this happens inside the constructor, the thread may
		// begin work before the caller has even stored the returned reference.
		t = new Thread(this);
		t.start();
	}
	/**
	 * Order matters: extraction must finish before the search path is registered and the factory
	 * created, because creating the MediaPlayerFactory loads libvlc through JNA, which consults
	 * the search path added in loadLibrary.
	 */
	public void run(){

		// Removes this one plugin file if an earlier install left it in place; File.delete just
		// returns false when the file is absent, and any exception is swallowed so a failure here
		// never blocks extraction. The file is not in the Windows FileList, so extraction never
		// puts it back; the same Windows path is also built and tried on mac.
		try{
			File f = new File(Common.VLC_v2_Dir+"/resource/vlc2_0_0/plugins/access/libaccess_realrtsp_plugin.dll");
			f.delete();
		}catch(Exception ee){
			
		}
		// Hands over the instance lists so the shared, lock-guarded routine works on the platform
		// lists picked in the constructor.
		extractLibrary(FileList, DirList);
            loadLibrary();
        	
        // Built last so libvlc is looked up after the folder has been registered; the result lands
        // in the field that GetPlayerFactory returns.
        mediaPlayerFactory = GetMediaPlayerFactory();
	}
	/**
	 * Plain accessor with no side effects; unlike GetMediaPlayerFactory it never creates a
	 * factory, so it returns null until run has completed.
	 */
	public MediaPlayerFactory GetPlayerFactory() {
		return mediaPlayerFactory;
	}
	/**
	 * Returns the cached factory when one is present, so repeated calls, including the one at the
	 * end of run, yield the same object; otherwise it creates one and stores it in the field.
	 */
	public MediaPlayerFactory GetMediaPlayerFactory() {
		if (mediaPlayerFactory != null) {
			return mediaPlayerFactory;
		}
		// Every factory made here receives default_option as its libvlc arguments; cloud_option is
		// the same array, so using it would change nothing.
		mediaPlayerFactory = new MediaPlayerFactory(default_option);
		return mediaPlayerFactory;
	}
	/**
	 * Frees the native resources held by the factory, so call it only after run has assigned the
	 * field. The field keeps the released object afterwards, so GetPlayerFactory and
	 * GetMediaPlayerFactory go on returning it.
	 */
	public void release() {
		Common.DebugPrint("disposing mediaPlayerFactory");
		mediaPlayerFactory.release();
	}

	private void loadLibrary() {
		// Adds the folder in Common.VLC_v2_Dir_for_JNA to JNA's search path for the libvlc library
		// name that vlcj reports for this OS, so a later load of that name looks there. It only
		// records the path and loads nothing itself.
		NativeLibrary.addSearchPath(RuntimeUtil.getLibVlcLibraryName(), Common.VLC_v2_Dir_for_JNA);
	}
	// install_state: 0 = not installed, 1 = installing, 2 = installed
	private void extractLibrary(String[] FileList, String []DirList) {
		// Holding the static lock across the whole check-and-extract means only one thread in the
		// JVM extracts at a time; a second instance created meanwhile blocks here and, once the
		// lock is free, normally sees state 2 and returns at once, or sees 0 after a failure and
		// then checks and extracts itself.
		synchronized(install_state) {
			// Skips extraction when this JVM already installed the package or the INI records a
			// version of at least THIS_VERSION. Example: the INI says 3 and THIS_VERSION is 3, so
			// checkSymbol returns true and nothing is copied; the INI says 2, so every file is
			// copied again.
			if (install_state.get() == 2 || checkSymbol(FileList))
				return;
			// Waits in one-second sleeps until the state reaches 2 and then returns. If a sleep is
			// interrupted, the message is logged and control falls through to a full extraction in
			// this thread.
			if (install_state.get() == 1){
				try {
					while(install_state.get() != 2){
						Thread.sleep(1000);
					}
					return;
				} catch (Exception e) {
					Common.DebugPrint("VLC_v2 Timer Error");
				}
			}
			// Marks the install as running before any disk work starts.
			install_state.set(1);
			// mkdirs creates any missing parent folders and returns false rather than throwing
			// when it cannot, so a folder that cannot be made shows up only later, as failed file
			// copies.
			new File(Common.VLC_v2_Dir).mkdirs();
			try{
				// Each DirList entry is appended directly to Common.VLC_v2_Dir, keeping its
				// leading slash, so the folder layout on disk mirrors the resource paths in the
				// JAR.
				for(String dirName : DirList){
					new File(Common.VLC_v2_Dir+dirName).mkdirs();
				}
				// Any single failed copy clears this flag, but the loop still tries every
				// remaining file, so one bad entry does not stop the rest from being written.
				boolean success = true;
				for(String fn : FileList){
					// Common.loadFilefromJAR_v2 reports each copy through its boolean result, and
					// a false here counts as a failure without throwing.
					if (!Common.loadFilefromJAR_v2(fn, Common.VLC_v2_Dir)){
						success = false;
					}
				}
				// The INI marker is written only when every copy succeeded, so a partial install
				// keeps the old or missing marker and the next JVM start extracts again.
				if(success)
					writeSymbol();
				// Set even when some copy failed, so no later instance in this JVM retries; only
				// the catch below puts the state back to 0.
				install_state.set(2);
			}catch(Exception e){
				System.out.println("Error in extractLibrary : "+e.getMessage());
				// not installed: a waiting or later instance extracts again
				install_state.set(0);
			}
			
		}

		
	}
	/**
	 * Returns true only when the INI file exists, its VLC_V2_Version value parses as an int, and
	 * that value is not below THIS_VERSION. A missing file, a missing key (getProperty gives null
	 * and parseInt throws), text that is not a number, or a read error all give false, which makes
	 * extractLibrary reinstall.
	 */
	private boolean checkSymbol(String []FileList) {
		File f = new File(Common.ClientDir+INI_FILE);
		if(f.exists()){
			Common.DebugPrint(INI_FILE + " file found");
			Properties pro = new Properties();
			try {
				
				// try-with-resources closes the stream even when load throws; the outer catch then
				// treats that error the same as an outdated version.
				try (FileInputStream in = new FileInputStream(Common.ClientDir + INI_FILE)) {
					pro.load(in);
				}
				// Only this one key is read; any other entries in the file are ignored.
				int Get_Version = Integer.parseInt(pro.getProperty("VLC_V2_Version"));
				// A recorded version above THIS_VERSION also passes, so running an older JAR after
				// a newer one never extracts the older files over the newer ones.
				if (Get_Version < THIS_VERSION){
					Common.DebugPrint("Installed VLC v2 Version: " + Get_Version + " , Jar Package Version: " + THIS_VERSION
							+ " ," + "Reinstall Now");
					return false;
				}
				Common.DebugPrint("Version check OK");
				
			} catch (Exception exp) {
				System.out.println(INI_FILE + " check error: " + exp.getMessage());
				// error reinstall
				return false;
			}
		}else{
			Common.DebugPrint(INI_FILE + " file not found");
			return false;
		}
		return true;
	}
	/**
	 * Records THIS_VERSION in the INI file under Common.ClientDir, in the key=value form that
	 * Properties.load reads back in checkSymbol.
	 */
	private void writeSymbol(){
		try{
			// FileWriter without append replaces the whole file, so after a write the marker holds
			// exactly this one key. It throws an IOException, caught below, when the file cannot
			// be opened, for example when Common.ClientDir does not exist.
			FileWriter outFile = new FileWriter(Common.ClientDir +INI_FILE);
			PrintWriter out = new PrintWriter(outFile);
			// Writes, for example, VLC_V2_Version=3 on Windows or mac; on any other platform the
			// value written is 0.
			out.println( "VLC_V2_Version=" + THIS_VERSION);
			// Closing the PrintWriter also flushes and closes the FileWriter beneath it.
			// PrintWriter methods do not throw IOException, so only the FileWriter constructor can
			// reach the catch.
			out.close();
		}
		catch( IOException e )
		{	System.out.println( INI_FILE + " write error : "
						+ e.toString() );
		}

	}

}
