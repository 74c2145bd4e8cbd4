/*
 * Runs a browser-embedded camera viewer that first installs its libraries, then connects to a
 * remote device and plays its stream. start() reads page parameters and runs a jar installer,
 * whose completion builds the UI and starts two Swing timers. One timer polls P2P_Interface every
 * 150 ms until the device's stream, web and command ports are known, then builds the stream URL
 * and calls play(). The other drains ExternalQueue, where every public *_Safe method only enqueues
 * a QueueCommand, so page calls take effect one per 100 ms tick. Until the background VLC download
 * completes and VD2_Task creates the media player, play() only starts a JPEG snapshot preview; the
 * player's event listener then handles replay on errors and playlist advance on finish.
 */
package com.syvavio.vlc;

import com.syvavio.common.Common;
import com.syvavio.common.DownloadWorker;
import com.syvavio.common.JFileChooserDestinationSelector;
import com.syvavio.installer.BackStageListener;
import com.syvavio.installer.DownloadCompleteEvent;
import com.syvavio.installer.EventNotifier;
import com.syvavio.installer.jar_installer;
import com.syvavio.network.streaming.ExceptionReporter;
import com.syvavio.network.streaming.GetStream;
import com.syvavio.network.streaming.ImageChangeEvent;
import com.syvavio.network.streaming.ImageChangeListener;
import com.syvavio.p2p.P2P_Interface;
import com.syvavio.p2p.p2p_holder;
import com.syvavio.tcp_socket.query_result;
import com.syvavio.tcp_socket.tcp_socket;
import com.syvavio.vlc.gui.Playback_Control;
import com.syvavio.vlc.specialize.specializeAttributes;
import com.syvavio.vlc.windows.ImagePane;
import com.syvavio.vlc.windows.MJPEG_Grabber;
import com.syvavio.vlc.windows.NewCanvas;
import com.syvavio.vlc.windows.PlayerExtra;
import com.syvavio.vlc.windows.VLC_DLL_v2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import uk.co.caprica.vlcj.binding.internal.libvlc_media_t;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.MediaPlayerFactory;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.RenderCallbackAdapter;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;
import uk.co.caprica.vlcj.player.embedded.EmbeddedMediaPlayer;
import uk.co.caprica.vlcj.player.embedded.videosurface.CanvasVideoSurface;

import org.tritonus.share.sampled.TConversionTool;

public class VLC_Player_Single_v2 extends JApplet implements ExceptionReporter ,ImageChangeListener , BackStageListener{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Timing marks in epoch milliseconds: 0 at construction, 1 when P2P polling starts, 2 when the
	 * ports are known, 4 when VLC reports playing, 5 at the first preview JPEG. Slot 3 is not
	 * written in this class; the array is handed to the canvas as its debuglist. The playing
	 * handler prints each mark minus slot 0, or -1 when a mark is still zero.
	 */
	private long [] recordtime_list = new long[6];
	private MediaPlayerFactory mediaPlayerFactory=null;
	private MediaPlayer mediaPlayer =null;
	private CanvasVideoSurface videoSurface=null;
	private PlayerMediaPlayerEventListener MediaEvent=null;
	private VLC_Player_Single_v2 thisObj ;
	private VLC_DLL_v2 VD2 = null;
	//for install jar
	private jar_installer ji = null;
	
	/**
	 * Concurrent queue because page calls and player callbacks add commands from their own
	 * threads, while only the ExternalCommand timer's ticks remove them.
	 */
	private Queue<QueueCommand> ExternalQueue = new ConcurrentLinkedQueue<QueueCommand>();
	
	private static final String LOADING_MESSAGE = "Loading...Please Wait";
	private static final String FAIL_MESSAGE_01 = "P2P initialize failed";
	/**
	 * Frame size in pixels for the shared image, the scaled preview JPEGs and the direct-render
	 * buffer on mac; all three must agree, because setRGB copies exactly width*height ints.
	 */
	private int width = 630;
	private int height = 360;
	/**
	 * Text shown in jlabel when no video canvas is visible; removeJVLCCanvas replaces it with the
	 * reason, such as the P2P failure message.
	 */
	private String TitleText = LOADING_MESSAGE;
	/**
	 * URL currently playing; play() and the retry paths read it, and command handlers replace it.
	 */
	private String PlayStream = "";
	/**
	 * Set once from PlayStream in playCheck; comparing the two tells live view from recorded
	 * playback, which decides whether finish replays the stream and whether the preview keeps
	 * running.
	 */
	private String LiveStream = "";
	private String startTime = "";
	/**
	 * Compatible screen image shared by the MJPEG preview, the mac ImagePane and
	 * PlayerRenderCallback; it is final because those writers all copy pixels into it.
	 */
	private final BufferedImage image;
	private NewCanvas jvcanvas;
	private JPanel contentPane;
	private JLabel jlabel;
	private JProgressBar progressBar;
	private JPanel tmpPanel;
	/**
	 * Polls playCheck until connection ports are known; it stops itself on success and is
	 * restarted by reset_connect.
	 */
	private Timer CheckP2P ;
	private Timer ExternalCommand ;
	/**
	 * Drives MJPEG_Grab every 500 ms while VLC has not yet shown video; null until playingDetector
	 * first runs.
	 */
	private Timer isPlayingTimer = null;
	/**
	 * Polls VD2_Task every 200 ms after the VLC download finishes, until the player is created.
	 */
	private java.util.Timer taskTimer = null;
	private boolean Failed = false;
	private boolean isAdd = false;
	/**
	 * Set as soon as play() starts, before any frame arrives; page scripts read it through
	 * GetStartPlaying.
	 */
	private boolean startPlaying = false;
	/**
	 * True after m_stop or a finished event and cleared by the playing event; play_continue uses
	 * it to choose a full restart over resuming a pause.
	 */
	private boolean justFinished = false;
	/**
	 * True for live view (initial value and the live command) and false after any play, next or
	 * previous command, so the error handler retries only live streams.
	 */
	private boolean errorRecovery = true ;
	private boolean isErrorHappened = false;
	private boolean ConstructDone = false;
	/**
	 * From the autoplay page parameter; when false no preview grabber is made and the background
	 * VLC download never starts.
	 */
	private boolean autoplay = true;
	private	String P_type = "";
	private String SnapShotURL = "";
	//for download
	private String UserID = "";
	private String UserPW = "";
	
	private int model_id = 0;
	private String model = "";
	private GetStream GS = null;
	
	/**
	 * Lets backstageDownloadVLC run its body only on the first call, although play() calls it
	 * every time.
	 */
	private int backstage_counter = 0;
	/**
	 * Connected ports as [stream, web, command]; -1 means not yet known and 0 means the connection
	 * reported failure.
	 */
	private int [] p2p_port = {-1,-1,-1};
	private int nvr_port = -1;
	private int nvr_port2 = -1;

	//p2p
	private String [] request_addr = {"", "", ""};
	/**
	 * Default ports for addr1, addr2 and req_cm_addr, overridden by the port1, port2 and
	 * req_cm_port page parameters; in bypass mode they are copied to p2p_port unchanged.
	 */
	private int []request_port = {554, 80, 50000};
	private String local_uri = "";
	private String stream_local_uri = "";
	private String nvr_uri = "";
	
	/**
	 * True when the page gives local_uri; playCheck then skips P2P_Interface and uses the request
	 * ports directly.
	 */
	private boolean bypass_mode = false;
	private String host_uri = "";
	
	/**
	 * Counts consecutive VLC errors during live retry; reset each time repeatCheck starts polling.
	 */
	private int errortime = 0;
	/**
	 * Seconds the error handler sleeps before checking the tunnel, and also the retry limit for
	 * ids starting with Z01.
	 */
	private final int replayTime = 10;
		
	//p2p tunnel
	private String tunnel_server_uid = "";
	private String tunnel_server_addr = "";
	private int tunnel_server_port = 0;
	private String	refresh_token = "";
	
	//for caprica library variables
    private String remote_id = "";
    private String nvr_id = "";
    private String url_path = "/";
    private String url_prefix = "rtsp://";
    //response from nvr
    public String timeline_data ="" ;
    public String nvrget_data ="" ;
    
    //Two way audio recorder , player
    private AudioFormat audioFormat = null;
	private TargetDataLine targetDataLine = null;
	
	//new audio player
	private AudioPlayer audioPlayer = null;
	
	//playlist
	private PlayerOption playerOption = new PlayerOption();
	private PlayList playList = new PlayList();
	
	BufferedImage bi ;
	MJPEG_Grabber mjpeg_grabber = null;
	
    /**
     * Sets connection and snapshot attributes together while holding the lock of the String object
     * that remote_id refers to on entry.
     */
    void settest(String r_id ,
    		String url,
    		String ss_url,
    		String rt,
    		int  port1 , int port2 , int model_id)
    {
    	synchronized (remote_id) {
    		remote_id =  r_id;
    		url_path = url;
    		SnapShotURL = ss_url;
    		refresh_token = rt;
    		request_port[0] = port1;
    		request_port[1] = port2;
    		this.model_id = model_id;  		
		}
    }
    
    /**
     * Stamps timing slot 0, builds the video canvas and the shared image; no network or VLC work
     * happens until start().
     */
    public VLC_Player_Single_v2() { 	
    	 recordtime_list[0]=new java.util.Date().getTime();
    	 jvcanvas = new NewCanvas();
    	 jvcanvas.debuglist = recordtime_list;
    	 jvcanvas.setSize(288,155);
    	 jvcanvas.setBackground(new Color(238,238,238));
    	 image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height);
    	 image.setAccelerationPriority(1);
    	 thisObj = this ;
    	 this.setLayout(new GridBagLayout());
         ConstructDone = true;
    }
    
    synchronized boolean getContructDone()
    {
    	return ConstructDone;
    }

    /**
     * Two-row panel of progress bar and status label that jar_installer updates while it
     * downloads; the completion callback in start() removes it.
     */
    private void initialize_jar_downloader_ui() {
    	tmpPanel = new JPanel();
    	tmpPanel.setLayout(new GridLayout (2, 1));

        // Progress bar
        
        progressBar = new JProgressBar();
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        tmpPanel.add(progressBar);
        
        jlabel = new JLabel("");
        tmpPanel.add(jlabel);
        
        add(tmpPanel);
    }
    
    /**
     * Tells the page the applet is loading; the exception is swallowed because showDocument fails
     * when there is no applet context.
     */
    @Override
    public void start() {
    	try
    	{
	    	String re= "javascript:SET_JAVA_LOADNIG(2)";
			this.getAppletContext().showDocument(new URL(re));
    	}
    	catch (Exception e)
    	{}
    	getAttrFromWeb();    	
        
    	initialize_jar_downloader_ui();

    	ji = new jar_installer(host_uri);
    	ji.passVLCPackage = true;
        ji.setUIComponent(jlabel ,progressBar);
    	
        // Runs once the installer finishes: moves jlabel out of the progress panel onto the
        // applet, showing TitleText, then starts the player through initmain.
        EventNotifier en =new EventNotifier(new EventNotifier.CompleteCallBack()
        {
        	public void callBack(Object a)
        	{
        		tmpPanel.remove(jlabel);
        		remove(tmpPanel);
	           switch (Common.OperatingSystem)
		       {
		           case linux: 
		           case windows:
		               add(jlabel);
		               jlabel.setText(TitleText);
		           break;
		           case mac:
		        	   getContentPane().add(jlabel);
	 			       jlabel.setText(TitleText);
		               break;
		       }
		       repaint();
		       validate();
        		initmain();
        	}
        });
        
        ji.setCallBack(en);
        
        ji.start();
	 }
   
    
    /**
     * Order matters: the grabber must exist before playCheck passes it credentials, and the
     * content pane must exist before addJVLCCanvas installs it; the two timers start last.
     */
    private void initmain()
    {
    	   jlabel.setText(LOADING_MESSAGE);
    	   if (autoplay)
    		   mjpeg_grabber = new MJPEG_Grabber(this , remote_id);
    	   _initComponents();
    	   addJVLCCanvas();
           repeatCheck();
           ExternalCommandCheck();
    }
    
    /**
     * Windows and Linux get a plain BorderLayout panel for the heavyweight canvas; mac gets an
     * ImagePane painting the shared image, which the direct renderer fills. An unknown OS leaves
     * contentPane null.
     */
    private void _initComponents() {
    	   switch (Common.OperatingSystem)
	       {
	           case linux: 
	           case windows:
	        	   contentPane = new JPanel();
	        	   contentPane.setLayout(new BorderLayout());
	               break;
	           case mac:
	        	   contentPane = new ImagePane(image);
	        	   contentPane.setSize(width,height);
	        	   contentPane.setMinimumSize(new Dimension(width,height));
	        	   contentPane.setPreferredSize(new Dimension(width,height));
	        	   getContentPane().setLayout(new GridBagLayout());	        	   
	               break;
	           default:
	        	   Common.DebugPrint("Error: No matching OS");
	    	       return ;
	       }
    }
    
    
    
    /**
     * The three flags decide, in the finished handler, what follows a recorded clip: REPEAT
     * replays it, CONTINUOUS moves on until the list ends, CYCLE moves on from the end.
     */
    public void setPlayerOption(boolean isCycle, boolean isRepeat, boolean isContinuous) {
        playerOption.setOption(PlayerOption.Type.CYCLE, isCycle);
        playerOption.setOption(PlayerOption.Type.REPEAT, isRepeat);
        playerOption.setOption(PlayerOption.Type.CONTINUOUS, isContinuous);     
        
    }
    
    /**
     * StringTokenizer drops empty tokens, so "a.mp4||b.mp4" becomes the two-item list [a.mp4,
     * b.mp4] and playIndex counts within that list.
     */
    public void setPlayListFromString(String listAsString, int playIndex) {
    	StringTokenizer stringTokenizer = new StringTokenizer(listAsString, "|");
    	List<String> list = new ArrayList<String>();
    	while (stringTokenizer.hasMoreTokens()) {
    		list.add(stringTokenizer.nextToken());
    	}
    	setPlayList(list, playIndex);
    }
    
    public void setPlayList(List<String> list, int playIndex) {
    	playList.setPlayList(list, playIndex);
    }
    
    /**
     * Only enqueues; the ExternalCommand tick sets PlayStream, stops the current media and plays
     * the link on a new thread.
     */
    public void Play_Safe(String Link)
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.play);
		  QC.Option1 = Link;
		  ExternalQueue.add(QC);
    }
    
    /**
     * time is stored as text in Option2 and becomes startTime, a position in milliseconds that
     * play() applies with a forced SetVideoTime right after playMedia.
     */
    public void Play_Safe(String Link , int time)
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.play);
		  QC.Option1 = Link;
		  QC.Option2 = ""+time;
		  ExternalQueue.add(QC);
    }
    
    /**
     * Resumes a paused player, or restarts after a stop or finish when justFinished is set.
     */
    public void Play_Con_Safe()
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.play_continue);
		  ExternalQueue.add(QC);
    }
    
    public void Play_next_Safe()
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.play_next);
		  ExternalQueue.add(QC);
    }
    
    public void Play_previous_Safe()
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.play_previous);
		  ExternalQueue.add(QC);
    }
    
    /**
     * Hands the current player to Playback_Control; does nothing before VD2_Task has created it.
     */
    public void setToPlayBackControl()
    {
    	Common.DebugPrint("set Playback Control");
    	
        if (mediaPlayer != null){
        	Playback_Control.setMediaPlayer(mediaPlayer); 
        }
    }
    public void Stop_Safe()
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.stop);
		  ExternalQueue.add(QC);
    }
    public void Destroy_Safe()
    {
    	  QueueCommand QC = new QueueCommand(QueueCommand.CommandList.destroy);
		  ExternalQueue.add(QC);
    }
    
    /**
     * Toggles sound and returns at once; returns false before VLC exists. With GetStream it flips
     * collecting sound and returns the previous state; otherwise it returns !isMute, so true means
     * sound was just turned on.
     */
    public boolean Player_Mute_Safe()
    {
    	if (mediaPlayer == null)
    	{
    		return false;
    	}
    	else
    	{
    		if (GS != null)
    		{
    			boolean iscollecting = GS.getCollectingSound();
    	    	if (iscollecting)
    	    	{
    	    		GS.setCollectingSound(false);
    	    	}
    	    	else
    	    	{
    	    		GS.setCollectingSound(true);
    	    	}
    	    	
    	    	return iscollecting;
    		}

			if (audioPlayer != null)
			{
				//Play single audio over JAVA
				String Option1 = "";
				// Only this model gets an audio stream URL, built on the web port with the user
				// credentials; other models queue an empty link.
				if (model.equals("DN-16028"))
				{
					Option1 = "http://" + local_uri + ":" + p2p_port[1] +  "/audiostream.cgi?user=" + UserID +"&pwd=" +UserPW +"&streamid=2" ;
				}
				 boolean isMute = audioPlayer.isMute();
				if (isMute) //Start
				{
					QueueCommand QC = new QueueCommand(QueueCommand.CommandList.audio_player_play);
					QC.Option1 = Option1;  
					ExternalQueue.add(QC);
				}
				else //Stop
				{
					QueueCommand QC = new QueueCommand(QueueCommand.CommandList.audio_player_stop);
					ExternalQueue.add(QC);
				}
				return (! isMute);
			}
			else
			{
		    	 // mute is called on a new thread so the page's call does not wait on the native
		    	 // player.
		    	 boolean isMute = mediaPlayer.isMute();
		    	 if (isMute)
			     new Thread(new Runnable() {
		            public void run () {
		              mediaPlayer.mute(false);
		            }
		    	 }).start();
		    	 else
		    	 new Thread(new Runnable() {
			            public void run () {
			              mediaPlayer.mute(true);
			            }
		         }).start();	 	
		    	 return (! isMute);
			}

    	}
    }
    
     
    public void Move_Camera_Safe(String position , String channel)
    {
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.ptz_move_camera);
		QC.Option1 = position;  
		QC.Option2 = channel;  
		ExternalQueue.add(QC);
    }
    public void GetTimeLine_Safe(int limit)
    {
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.get_timeline);
		QC.Option1 = Integer.toString(limit);
		ExternalQueue.add(QC);
    }
    public void Reset_Connect( )
	{
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.reset_connect);
		ExternalQueue.add(QC);
	}
    
    public void Pause_Safe( )
	{
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.pause);
		ExternalQueue.add(QC);
	}
    
    public void Play_Live_Safe( )
	{
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.live);
		ExternalQueue.add(QC);
	}
    
    public void CaptureScreen_Safe( )
	{
		QueueCommand QC = new QueueCommand(QueueCommand.CommandList.snapshot);
		ExternalQueue.add(QC);
	}
    
    /**
     * Direct snapshot of the VLC frame, unlike the queued snapshot command which falls back to the
     * preview image.
     */
    public void CaptureScreen()
	{
    	if (mediaPlayer!=null)
    		PlayerExtra.CaptureScreen(mediaPlayer.getSnapshot(),this);
	}
    
    
    /**
     * Unsynchronized counterpart of settest for the id, path and first two request ports.
     */
    public void setAttr(String uid ,
    		String url,
    		int  port1 , int port2)
    {
    	remote_id =  uid;
    	url_path = url;
    	request_port[0] = port1;
		request_port[1] = port2;
    }
    
    /**
     * Each field keeps its default unless the page supplies the parameter; numeric parameters are
     * used only when Common.isInteger accepts them. Any exception, such as running outside a
     * browser, abandons the rest of the reads.
     */
    private void getAttrFromWeb()
    {
    	try
		{
    		String tmp_url =	this.getDocumentBase().toString();
    		host_uri = tmp_url.substring(0, tmp_url.lastIndexOf("/")).replace("https://", "http://");
    	
    		remote_id = (getParameter("remote_id") != null) ? getParameter("remote_id") : remote_id;
    		nvr_id = (getParameter("nvr_id") != null) ? getParameter("nvr_id") : nvr_id;
    		url_prefix = (getParameter("url_prefix") != null) ? getParameter("url_prefix") : url_prefix;
    		url_path = (getParameter("url_path") != null) ? getParameter("url_path") : url_path;
    		refresh_token = (getParameter("refresh_token") != null) ? getParameter("refresh_token") : refresh_token;
    		
    		request_addr[0] = (getParameter("addr1") != null) ? getParameter("addr1") : request_addr[0];
   		 	request_port[0]  = (getParameter("port1") != null  && Common.isInteger(getParameter("port1"))) ? Integer.parseInt(getParameter("port1")) : request_port[0];
   		 	request_addr[1] = (getParameter("addr2") != null) ? getParameter("addr2") : request_addr[1];
 		 	request_port[1]  = (getParameter("port2") != null  && Common.isInteger(getParameter("port2"))) ? Integer.parseInt(getParameter("port2")) : request_port[1];
 		 	request_addr[2] = (getParameter("req_cm_addr") != null) ? getParameter("req_cm_addr") : request_addr[2];
		 	request_port[2]  = (getParameter("req_cm_port") != null  && Common.isInteger(getParameter("req_cm_port"))) ? Integer.parseInt(getParameter("req_cm_port")) : request_port[2];
    		
    		local_uri = (getParameter("local_uri") != null) ? getParameter("local_uri") : local_uri;
    		stream_local_uri = (getParameter("stream_local_uri") != null) ? getParameter("stream_local_uri") : stream_local_uri;
    		nvr_uri = (getParameter("nvr_uri") != null) ? getParameter("nvr_uri") : nvr_uri;
    		nvr_port = (getParameter("nvr_port") != null  && Common.isInteger(getParameter("nvr_port"))) ? Integer.parseInt(getParameter("nvr_port")) : nvr_port;
    		
    		SnapShotURL = (getParameter("req_web_url") != null) ? getParameter("req_web_url") : SnapShotURL;
    		
    		tunnel_server_uid = (getParameter("tunnel_server_uid") != null) ? getParameter("tunnel_server_uid") : tunnel_server_uid;
    		tunnel_server_addr = (getParameter("tunnel_server_addr") != null) ? getParameter("tunnel_server_addr") : tunnel_server_addr;
    		tunnel_server_port = (getParameter("tunnel_server_port") != null  && Common.isInteger(getParameter("tunnel_server_port"))) ? Integer.parseInt(getParameter("tunnel_server_port")) : tunnel_server_port;

    		UserID = (getParameter("user_id") != null) ? getParameter("user_id") : UserID;
    		UserPW = (getParameter("user_pw") != null) ? getParameter("user_pw") : UserPW;
    		// default accounts without a password get the derived default password
    		if(UserPW.isEmpty() && isDefaultAccount(UserID)){
    			UserPW = getDefaultPassword(remote_id);
    		}
    		
    		model_id =  (getParameter("model_id") != null  && Common.isInteger(getParameter("model_id"))) ? Integer.parseInt(getParameter("model_id")) : model_id;
    		model = (getParameter("model") != null) ? getParameter("model") : model;
    		autoplay = (getParameter("autoplay") != null) ? getParameter("autoplay").equals("true") : autoplay;
    		System.out.println("Model: " + model);
    		// A literal "null" counts as absent; a present value overrides both user_id and
    		// user_pw, including any derived default password.
    		String cookie_userinfo = (getParameter("cookie_userinfo") != null) ? getParameter("cookie_userinfo") : "";
    		if (cookie_userinfo.compareTo("null")== 0)  cookie_userinfo="";
			if (!cookie_userinfo.isEmpty())
    		{
    			 // Base64 of "id:pw" as setCookieInfo writes it; "alice:secret" gives UserID alice
    			 // and UserPW secret, and with no colon the password is empty. Only the first
    			 // colon-separated piece after the id is kept.
    			 byte [] decrypt_bytes = Base64.getDecoder().decode(cookie_userinfo);
    			 String userid_userpw = new String(decrypt_bytes);
    			 String[] user_pieces = userid_userpw.split(":");
    			 UserID = user_pieces[0];
    			 UserPW = user_pieces.length > 1 ? user_pieces[1] : "";
    		}
			// A given local address means the device is reached directly, so playCheck skips P2P.
			if (!local_uri.isEmpty())
			{
				bypass_mode = true;
			}
			
			P2P_Interface.setRefreshToken(refresh_token);
			jvcanvas.setRemote_id(remote_id);
		}
		catch (Exception e)
		{
			Common.DebugPrint("getAttrFromWeb : Applet doesnt run under HTML, getParam passed");
		}
    }
    /**
     * MD5 of a fixed prefix joined with the last 12 characters of uid, rendered as the first 5
     * digest bytes in two-digit hex, giving a 10-character password. Returns empty if MD5 is
     * unavailable.
     */
    private String getDefaultPassword(String uid)
    {
    	 // uid must have at least 12 characters, otherwise substring throws and getAttrFromWeb's
    	 // catch ends parameter reading.
    	 String mac_addr = uid.substring(uid.length()-12);
    	 String pw="";
    	 try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(("SAT_Viewer" + mac_addr).getBytes());
			byte[] hash = md.digest();
			// An MD5 digest is always 16 bytes, so this branch is always taken when MD5 exists.
			if (hash.length >=5)
			{
				StringBuilder sb = new StringBuilder();
		        for (int i = 0; i < 5; ++i) {
		          sb.append(String.format("%02x", hash[i]));
		        }
		        pw = sb.toString();
		        return pw;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
    	return pw;
    }
    
    private boolean isDefaultAccount(String user){
    	if (user.equals("SAT_Viewer") || user.equals("SATViewer") || user.equals("clouduser"))
    		return true;
    	return false;
    }

    /**
     * Stops all three Swing timers before touching the player so no tick runs against a released
     * factory; the preview canvas is cleared with its timer.
     */
    @Override 
    public void destroy() 
    {
    	 if (CheckP2P != null) CheckP2P.stop();
    	 if (ExternalCommand != null) ExternalCommand.stop();
    	 if (isPlayingTimer != null) 
         {
    		 isPlayingTimer.stop();
    		 jvcanvas.clearimage();
         }
   		 Common.DebugPrint("Program Terminated");
   		 if (mediaPlayer != null) 
       	 {
            // The listener is detached before stopping so the stop's finished or error events do
            // not restart playback.
            mediaPlayer.removeMediaPlayerEventListener(MediaEvent);
       	 	m_stop();
       	 }
         if (mediaPlayerFactory != null) mediaPlayerFactory.release();
		super.destroy();
    }
	
    protected void finalize() throws Throwable
    {
    	Common.DebugPrint("Program Finalize");
    	super.finalize(); 
    }
    
    /**
     * Lets the page supply the stream port and path; takes effect at the next play, and always
     * reports true.
     */
    public boolean DoPlay(int inc_port ,String inc_url_path){
	   url_path = inc_url_path;
	   p2p_port[0] =inc_port;
	   return true;
    }
    
    /**
     * Marks the connection failed and replaces the canvas with the P2P failure text.
     */
    public boolean DoFail()
    {
    	removeJVLCCanvas(FAIL_MESSAGE_01);
    	Failed = true;
    	return true;
    }
    public void getCameraState() {
    	   QueueCommand QC = new QueueCommand(QueueCommand.CommandList.get_camera_state);
		   ExternalQueue.add(QC);
    }
    
   public void downloadPlay_Safe(String record_id ,String type) {

	   QueueCommand QC = new QueueCommand(QueueCommand.CommandList.download_play);
	   QC.Option1 = record_id;
	   QC.Option2 = type;
	   ExternalQueue.add(QC);
   }    
    
   public void download_Safe(String uri ,String type) {

	   QueueCommand QC = new QueueCommand(QueueCommand.CommandList.download);
	   QC.Option1 = uri;
	   QC.Option2 = type;
	   ExternalQueue.add(QC);
   }    
   
   /**
    * Only WBEV records are downloaded, over HTTP from the device's web address and port with the
    * stored credentials; the user picks the destination through a file chooser.
    */
   public void download(String uri ,String type) {
	   if (type.equals("WBEV"))
	   {
		   String url = "http://"+GetWebURI()+":"+GetWebPort()+uri ;
		   DownloadWorker downloader = new DownloadWorker(url);
		   downloader.setDestinationSelector(new JFileChooserDestinationSelector (this));
		   downloader.setProgressIndicator(new EventDownloadProgressindicator(this));
		   downloader.setAuthentication(UserID, UserPW);
		   downloader.start();
	   }

   }
   
   public boolean isErrorHappend()
   {
	   return isErrorHappened;
   }
   
   public Integer GetWebPort() {
	      return p2p_port[1];
   }

   public String GetWebURI() {
	      return local_uri;
}
   
   public Integer GetRtspPort() {
	      return p2p_port[0];
   }
   
   public String GetRtspURI() {
	      return stream_local_uri;
}

   public Integer GetCCPort() {
	      return p2p_port[2];
}

   public int GetCstate() {
	   return P2P_Interface.getCState(remote_id);
   }
   
   public int GetTunnelstate() {
	   return P2P_Interface.getTunnelState(remote_id);
   }
   
   /**
    * Polls on the Swing event thread; the zero initial delay runs the first check at once. Each
    * call builds a new CheckP2P timer, which is how the error handler restarts connection polling.
    */
   private void repeatCheck()
   {
	   errortime=0;
	   recordtime_list[1]=new java.util.Date().getTime();
       int delay = 150; //milliseconds
       ActionListener taskPerformer = new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
      					playCheck();
           }
       };

       CheckP2P = new Timer(delay, taskPerformer);
       CheckP2P.setInitialDelay(0);
       CheckP2P.start();
   }
   
   /**
    * One command per 100 ms tick on the Swing event thread; player calls that can block run on
    * their own threads so the UI stays responsive.
    */
   private void ExternalCommandCheck()
   {
       int delay = 100; //milliseconds
       ActionListener taskPerformer = new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
        	   if (ExternalQueue.size() > 0)
		   		{
		   			 // size is checked first, so poll never returns null here.
		   			 QueueCommand QC = ExternalQueue.poll();
		   			 switch (QC.Command) {
		   			 // A user-chosen stream turns off error recovery and clears the error flag;
		   			 // stopping before playing ends the old media first.
		   			 case play:
		   				 errorRecovery = false;
		     			 isErrorHappened = false;
						 PlayStream = QC.Option1;
						 startTime = QC.Option2;
						 
	    			     new Thread(new Runnable() {
	    			            public void run () {
	    			                 m_stop();
	    			                 play();
	    			            }
	    			     }).start();		    			
			   		break;
		   			// After a stop or finish the media is replayed through continue_play;
		   			// otherwise a paused but playable player is just resumed. A player that is
		   			// already playing is left alone.
		   			case play_continue:
		   				if (justFinished){
	    			     new Thread(new Runnable() {
	    			            public void run () {
	    			                 m_stop();
	    			                 continue_play();
	    			            }
	    			     }).start();
		   				}
	    			     else if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.isPlayable())
	    			     new Thread(new Runnable() {
	    			            public void run () {
	    			            	mediaPlayer.play();
	    			            }
	    			     }).start();
			   		break;
		   			// A null path means the playlist has no next item and nothing changes;
		   			// startTime is cleared so the new item plays from the start.
		   			case play_next:
		   				String path = playList.next();
		   				if (path == null) 
		   					break;
		   				
		   				errorRecovery = false;
		     			isErrorHappened = false;
						PlayStream = path;
						startTime = "";
						
	    			     new Thread(new Runnable() {
	    			            public void run () {
	    			                 m_stop();
	    			                 play();
	    			            }
	    			     }).start();
			   		break;
		   			case play_previous:
		   				String path2 = playList.previous();
		   				if (path2 == null) 
		   					break;
		   				
		   				errorRecovery = false;
		     			isErrorHappened = false;
						PlayStream = path2;
						startTime = "";
						
	    			     new Thread(new Runnable() {
	    			            public void run () {
	    			                 m_stop();
	    			                 play();
	    			            }
	    			     }).start();
			   		break;
		   			// Uses the live VLC frame when playing, otherwise the last image the preview
		   			// grabber fetched, if any.
		   			case snapshot:
		   				if (mediaPlayer != null && mediaPlayer.isPlaying())
		   				{
		   					QC.bi = mediaPlayer.getSnapshot();
		   					PlayerExtra.CaptureScreen(QC.bi,thisObj);
		   				}
		   				else
		   				{
		   					if (mjpeg_grabber != null)
		   					{
		   					   QC.bi = mjpeg_grabber.getBuffImage();
		   					   if (QC.bi != null)
		   						   PlayerExtra.CaptureScreen(QC.bi,thisObj);
		   					}
		   				}
		   			break;
		   			case stop:
		                new Thread(new Runnable() {
	    			            public void run () {
	    			                 m_stop();
	    			            }
	    			     }).start();
						break;
		   			case pause:
		    			     new Thread(new Runnable() {
		    			            public void run () {
		    			            	if (mediaPlayer != null) mediaPlayer.pause();
		    			            }
		    			     }).start();
							break;
		   			 // Runs destroy on the event thread, stopping the timer that is running this
		   			 // very tick.
		   			 case destroy: 
		   				destroy();
			   		break;
		   			// Switching back to live re-enables error recovery; the stream is restarted
		   			// only if something else was playing, otherwise the live stream is resumed.
		   			case live:
			   			errorRecovery = true;
			   			if ( LiveStream.compareTo(PlayStream) != 0)
			   			{
				   			 PlayStream = LiveStream;
				    			 new Thread(new Runnable() {
		    			            public void run () {
		    			            	m_stop();
		    			            	play();
		    			            }
		    			         }).start();
			   			}
			   			else
			   			{
			   				continue_play();
			   			}
			   		break;
		   			// Rebuilds the P2P link and shows the loading text, then restarts the original
		   			// CheckP2P timer, so playCheck picks up the new ports and adds the canvas
		   			// back.
		   			case reset_connect :
		   				P2P_Interface.destroyP2P(remote_id);
		   				P2P_Interface.createP2P(remote_id, url_path, request_addr[0] ,request_port[0], request_addr[1] ,request_port[1] , request_addr[2] ,request_port[2] ,tunnel_server_uid ,tunnel_server_addr , tunnel_server_port);
		   				removeJVLCCanvas(LOADING_MESSAGE);
		   				CheckP2P.start();
		   			break;
		   			// Asks the device for its state over the command port with a 5 s timeout; the
		   			// reply is escaped by toJavaScriptString before it is put into the page call.
		   			case get_camera_state :
		   			 tcp_socket ts = new tcp_socket(tcp_socket.Command.getState, local_uri, p2p_port[2], "", 5000);
		   			 EventNotifier en =new EventNotifier(new EventNotifier.CompleteCallBack()
		   			 {
		   		        	public void callBack(Object a)
		   		        	{	
		   		        		try 
		   		        		{		   
		   		        			String re= "javascript:parent.setStatus('" + toJavaScriptString(a.toString())+"')"; 
		   		        			getAppletContext().showDocument(new URL(re));
		   		        		}
		   		        		catch (Exception e)
		   			 				{
		   		        			System.out.println("get_camera_state: " + e.getMessage());
		   			 				}
		   					}
		   			 });
		   		     ts.setCallback(en);
		   		     ts.start();
		   			 break;
		   			// Sends "position,channel" to the command port; the reply is ignored.
		   			case ptz_move_camera :
			   			 tcp_socket ts2 = new tcp_socket(tcp_socket.Command.move, local_uri, p2p_port[2], QC.Option1 +","+QC.Option2, 5000);
			   			 EventNotifier en2 =new EventNotifier(new EventNotifier.CompleteCallBack()
			   			 {
			   		        	public void callBack(Object a)
			   		        	{
			   		        	}
			   			 });
			   		     ts2.setCallback(en2);
			   		     ts2.start();
					break;
		   			// Timeline queries get a 30 s timeout; the page learns only the success flag
		   			// and reads the data from timeline_data.
		   			case get_timeline :
			   			 tcp_socket ts3 = new tcp_socket(tcp_socket.Command.getTimeline, local_uri, p2p_port[2], QC.Option1, 30000);
			   			 EventNotifier en3 =new EventNotifier(new EventNotifier.CompleteCallBack()
			   			 {
			   		        	public void callBack(Object a)
			   		        	{	
			   		        		try 
			   		        		{
			   		        			query_result qr=(query_result)a;
			   		        			if (qr.Success())
			   		        			{
			   		        				timeline_data = qr.Result();
			   		        			}
			   		        			String re= "javascript:parent.showTimelineResult("+ qr.Success()+ ",false)"; 
			   		        			System.out.println("get_timeline returned");
			   		        			getAppletContext().showDocument(new URL(re));
			   		        		}
			   		        		catch (Exception e)
			   			 				{
			   		        			System.out.println("get_timeline: " + e.getMessage());
			   			 				}
			   					}
			   			 });
			   		     ts3.setCallback(en3);
			   		     ts3.start();
					break;
		   			// Option2 picks how a recording is reached: WBEV asks the device's web port
		   			// for a playable link, RVEV and NVSR build RTSP or NVR URLs, any other type
		   			// plays Option1 as given.
		   			case download_play:
		   					if (QC.Option2.equals("WBEV"))
		   					{
			   		   			tcp_socket ts4 = new tcp_socket(tcp_socket.Command.download_play, local_uri, p2p_port[1], QC.Option1, 30000 ,UserID ,UserPW );
					   			 EventNotifier en4 =new EventNotifier(new EventNotifier.CompleteCallBack()
					   			 {
					   		        	public void callBack(Object a)
					   		        	{	
					   		        		try 
					   		        		{
					   		        			query_result qr=(query_result)a;
					   		        			String re = "javascript:parent.playVideo("+ qr.Success()+ ")"; 
			   		        					try
			   		        					{
			   		        						getAppletContext().showDocument(new URL(re));
			   		        					}
			   		        					catch (NullPointerException e)
			   		        					{
			   		        						e.printStackTrace();
			   		        					}
					   		        			
					   		        			// Enqueued rather than played here, so the returned
					   		        			// link goes through the normal play command on a
					   		        			// later tick.
					   		        			Play_Safe(qr.Result());
					   		        		}
					   		        		catch (Exception e)
					   			 				{
					   		        			System.out.println("get_timeline: " + e.getMessage());
					   			 				}
					   					}
		   			 				});
		   			 				ts4.setCallback(en4);
		   			 				ts4.start();
		   					}
		   					else if (QC.Option2.equals("RVEV"))
		   					{
		   						// Credentials are embedded in the RTSP URL; the printed copy
		   						// leaves them out.
		   						String url = "rtsp://"+UserID+":"+UserPW+"@" +stream_local_uri+":"+p2p_port[0] + QC.Option1;
		   						System.out.println("rtsp://" +stream_local_uri+":"+p2p_port[0] + QC.Option1);
		   						Play_Safe(url);
		   						String re = "javascript:parent.playVideo("+ "true"+ ")"; 
		   						try
		   						{
		   							getAppletContext().showDocument(new URL(re));
		   						}
		   						catch(Exception e)
		   						{
		   							System.out.println("get_timeline: " + e.getMessage());
		   						}
		   					}
		   					else if (QC.Option2.equals("NVSR"))
		   					{
		   						  // Built from the nvr_uri and nvr_port page parameters, not from
		   						  // the P2P ports.
		   						  String url = "http://"+nvr_uri+":"+nvr_port + QC.Option1 ;
		   					   	  System.out.println(url);
		   						 Play_Safe(url);
		   						String re = "javascript:parent.playVideo("+ "true"+ ")"; 
		   						try
		   						{
		   							getAppletContext().showDocument(new URL(re));
		   						}
		   						catch(Exception e)
		   						{
		   							System.out.println("get_timeline: " + e.getMessage());
		   						}
		   						
		   					}
		   					else
		   					{
		   						String url = QC.Option1;
		   						System.out.println(url);
		   						Play_Safe(url);
		   						String re = "javascript:parent.playVideo("+ "true"+ ")"; 
		   						try
		   						{
		   							getAppletContext().showDocument(new URL(re));
		   						}
		   						catch(Exception e)
		   						{
		   							System.out.println("get_timeline: " + e.getMessage());
		   						}
		   					}
					break;
		   			case download: 
		   					download(QC.Option1,QC.Option2);
					break;
		   			case audio_player_play:
		   				if (audioPlayer != null) audioPlayer.Play(QC.Option1);
		   				break;
		   			case audio_player_stop:
		   				if (audioPlayer != null) audioPlayer.Stop();
		   				break;
		   			// Microphone audio goes to the command port of the connected device.
		   			case two_way_audio_on:
		   				TwoWayAudioOn(local_uri , p2p_port[2]);
		   				break;
		   			case two_way_audio_off:
		   				TwoWayAudioOff();
		   				break;
		   			case http_get: 
						HTTPGet(QC.Option1,QC.Option2);
	   				break;
		   		}
		   	 }
           }
       };

       ExternalCommand = new Timer(delay, taskPerformer);
       ExternalCommand.start();
   }
   
    /**
     * Called every 150 ms until it gets past the early returns. Through P2P, a failed status or an
     * unknown stream port (-1) means try again on the next tick; in bypass mode the request ports
     * are used at once.
     */
    private void playCheck()
    {
    	p2p_holder p2p_holder;
    	if (!bypass_mode)
    	{
    		p2p_holder =  P2P_Interface.createP2P(remote_id, url_path, request_addr[0] ,request_port[0], request_addr[1] ,request_port[1] , request_addr[2] ,request_port[2], tunnel_server_uid ,tunnel_server_addr , tunnel_server_port);
    		if (!p2p_holder.status)
    		{
    			return ;
    		}
    		local_uri = p2p_holder.local_uri;
    		stream_local_uri = p2p_holder.local_uri;
    		p2p_port[0] = p2p_holder.port1;
    		p2p_port[1] = p2p_holder.port2;
    		p2p_port[2] = p2p_holder.port3;
    		if (p2p_port[0] == -1) return;
    		P_type = p2p_holder.p_type;
    	}
    	else
    	{
    		p2p_port[0]  = request_port[0];
    		p2p_port[1] = request_port[1];
    		p2p_port[2] = request_port[2];
    		P_type ="bypass";
    		Common.DebugPrint("Bypassing P2P");
    	}
		recordtime_list[2]=new java.util.Date().getTime();
		// Stopped before the failure check so a failed connection is not polled again.
		CheckP2P.stop();
		
		// A stream port of 0 is the connection's failure signal; playback is abandoned and the
		// failure message shown.
		if (p2p_port[0] == 0)
		{
			 removeJVLCCanvas(FAIL_MESSAGE_01);
	    	 Failed = true;
			 return;
		}
		// The stream URL's shape depends on the model; this first URL is remembered as LiveStream
		// so later code can tell live view from recordings.
		PlayStream = specializeAttributes.setPlayStream(model_id,
				stream_local_uri, p2p_port[0], p2p_port[1], url_prefix, url_path, UserID, UserPW);
		LiveStream = PlayStream;

		specializeAttributes.setSnapShotURL_struct snapshot_attr = specializeAttributes.setSnapShotURL(remote_id, UserID, UserPW, model_id);
		if(SnapShotURL.isEmpty()){
			SnapShotURL = snapshot_attr.SnapShotURL();
		}
		// specializeAttributes may replace the credentials for this model, and everything after
		// this point, including the preview grabber, uses the replaced values.
		UserID = snapshot_attr.UserID();
		UserPW = snapshot_attr.UserPW();
		
		if(mjpeg_grabber != null){
			mjpeg_grabber.basic_auth(local_uri, p2p_port[1], UserID, UserPW);
		}
		

		// back in after Reset_Connect removed it: VLC plays only into a displayable canvas
		addJVLCCanvas();
		play();
    }
    
    MediaPlayer GetmediaPlayer()
    {
    	return mediaPlayer;
    }
    /**
     * Resumes the current media on a new thread: GetStream resumes collecting, VLC replays and
     * restarts the preview timer. Nothing happens while the stream port is -1 or 0.
     */
    private void continue_play()
    {
    	try
  	   {   
  	      Common.DebugPrint("continue_play ("+remote_id+")");
          new Thread(new Runnable() {
	            public void run () {
	           
					if (GS != null) 
					   GS.setCollecting(true);
					else if (p2p_port[0]==-1 || p2p_port[0] == 0)
					{
						return;
					}
					else
					{
						if (mediaPlayer != null) mediaPlayer.play(); 
						playingDetector();
					}
	            }
	    	  }).start();
   	   }
  	   catch (Exception ex)
  	   {
  		   Common.DebugPrint("continue_play: " + ex.toString());
  	   }
 
    }
    
    /**
     * Three paths: model 22 reads frames through GetStream instead of VLC; cloud and relay
     * connections use VLC with cloud options and no preview; other connections use default options
     * and start the preview. Before VLC exists the playMedia threads do nothing.
     */
    private void play()
    {
        try
        {
        	startPlaying = true;
        	if (model_id == 22)
        	{
        		URL m_documentBase = new URL(PlayStream);
        		String m_userAgent = "/Java " + System.getProperty("java.version")+ " " + System.getProperty("java.vendor");
        		// An existing GetStream is resumed rather than replaced, so repeated play calls
        		// keep one reader.
        		if (GS !=null)
        		{
        			GS.setCollecting(true);
        			return ;
        		}
        		
        		GS = new GetStream(m_documentBase,m_userAgent, m_documentBase, 1 ,1000 ,this ,false);
             	GS.start();
             	GS.addImageChangeListener(thisObj);
        	}
        	else if (P_type.compareTo("cloud") == 0 || P_type.compareTo("relay") == 0)
        	{
    			 new Thread(new Runnable() {
     	            public void run () {
     	            	if (!PlayStream.isEmpty() && mediaPlayer != null) 
     	            	{
     	            		 System.out.println(Arrays.toString(VLC_DLL_v2.cloud_option));
     	            		 mediaPlayer.playMedia(PlayStream,VLC_DLL_v2.cloud_option);
     	            		 // The seek runs right after playMedia on the same thread; force skips
     	            		 // the length check, because the length may not be known yet.
     	            		 if (!startTime.isEmpty()) SetVideoTime(Long.parseLong(startTime),true);
     	            	}
     	            }
     			 }).start();
        	}
        	else
        	{
       			 new Thread(new Runnable() {
            	            public void run () {
            	            	if (!PlayStream.isEmpty() && mediaPlayer != null) 
            	            	{
            	            		 System.out.println(Arrays.toString(VLC_DLL_v2.default_option));
            	            		 mediaPlayer.playMedia(PlayStream,VLC_DLL_v2.default_option);
            	            		 if (!startTime.isEmpty()) SetVideoTime(Long.parseLong(startTime),true);
            	             	}
            	            }
        			 }).start();
        			playingDetector();
        	}

			String nomediaplayer="";
    		if (mediaPlayer == null)
    			nomediaplayer=" (without vlc)";
        	Common.DebugPrint("Play Stream: " + PlayStream + " (" + remote_id +") "+ nomediaplayer);
        	// The first play triggers the background VLC download; when it finishes, VD2_Task
        	// creates the player and calls play again.
        	backstageDownloadVLC();
        }
        catch (Exception ex)
        {
        	Common.DebugPrint("Exception: Play ," + ex.getMessage());
        }
    }
    
    /**
     * synchronized with the counter so concurrent play calls start at most one download, and none
     * when autoplay is off.
     */
    private  synchronized void backstageDownloadVLC() {
    	if (backstage_counter>=1) return;
    	backstage_counter++;
    	if (autoplay)
    	{
			new Thread(new Runnable() {
				public void run() {
					ji.addDownloadCompleteListener(thisObj);
					ji.backstageDownload(0);
				}
			}).start();
    	}
    }
    
    /**
     * Stores "userid:passwd" as Base64 in a page cookie kept 7 days under "_uid" plus the id, the
     * same format getAttrFromWeb decodes from cookie_userinfo.
     */
    private void setCookieInfo (String uid , String userid ,String passwd)
    {
    	try
 		{
    		System.out.println("(" + uid + ")" + "setCookieInfo ");
    		String combine = userid + ":"+ passwd;
    		String encrypted_String = new String(Base64.getEncoder().encode(combine.getBytes()));
    		String re= "javascript:createCookie('_uid" + uid+ "','" + encrypted_String+"',7)"; 
			this.getAppletContext().showDocument(new URL(re));
		}
    	catch (Exception e)
		{
			System.out.println("setCookieInfo: " + e.getMessage());
		}
    }
    
    /**
     * One preview tick: once VLC is playing the timer is stopped, but the fetch thread still
     * starts this tick. The thread fetches one JPEG from the web port, scales it into the shared
     * image and shows it.
     */
    private void MJPEG_Grab()
    {
    	   if (mediaPlayer != null)
    	   {
    		   if (mediaPlayer.isPlaying())
	       	   {
	    		   	System.out.println("MJPEG_Grab stop");
	    			isPlayingTimer.stop();
	       	   }
    	   }
    	   new Thread(new Runnable() {
		            public void run () {
   
               try {
            	   String urls = "http://"+local_uri+":"+p2p_port[1]+SnapShotURL;
            	   BufferedImage imagetmp = null;
            	   // The preview shows only live view; during recorded playback it stops and
            	   // clears itself.
            	   if (PlayStream.compareTo(LiveStream)!=0)
            	   {
            		   isPlayingTimer.stop();
            		   jvcanvas.clearimage();
            		   return;
            	   }
            	   
	               MJPEG_Grabber.connect_state c_state = mjpeg_grabber.query_JPEG(urls);
	               if (c_state == MJPEG_Grabber.connect_state.connect_ok)
	               {
	            	   imagetmp = mjpeg_grabber.getBuffImage();
	               }
	               else if (c_state == MJPEG_Grabber.connect_state.change_authinfo)
	               {
	            	   Common.DebugPrint("MJPEG_Grabber 401 Unauthorized");
	            	   isPlayingTimer.stop();
	            	   return;
	               }
            	   
            	   if (imagetmp == null) return;
            	   
            	   // Records only the first preview frame's time.
            	   if (recordtime_list[5] == 0) recordtime_list[5]=new java.util.Date().getTime();
            	   
            	   // Scaled to exactly width by height so the getRGB and setRGB copies below fit
            	   // the shared image.
            	   imagetmp = Common.toBufferedImage(imagetmp.getScaledInstance(width, height, Image.SCALE_SMOOTH));
            	  
            	   int [] intarray = imagetmp.getRGB(0,0,width,height, new int[width*height],0,width);
            	   image.setRGB(0, 0, width, height, intarray,0,width);
            	   switch (Common.OperatingSystem)
        	       {
            	           case linux: 
            	           case windows:
            	        	   jvcanvas.clearText();
            	        	   jvcanvas.showimage(image,mjpeg_grabber.getpicTime());
                		       jvcanvas.repaint();
            	               break;
                           case mac:
                        	   contentPane.repaint();
                        		if (thisObj!=null) thisObj.validate();
            	               break;
            	      }
               } catch (Exception s) {
               		
               }
               
		            }
		    	 }).start();
    }
    
    /**
     * Not used for cloud connections or GetStream playback. Otherwise it replaces any running
     * preview timer, clearing and unlocking the canvas first, so at most one preview timer runs.
     */
    private synchronized void playingDetector()
    {  	
    	if (P_type.compareTo("cloud") == 0 )
    	{
    		return ;
    	}
    	
		if (GS != null) return;
    		
		int delay = 500; //milliseconds
        ActionListener taskPerformer = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            		MJPEG_Grab();
            }
        };
        
        if (isPlayingTimer != null) 
        {
        	isPlayingTimer.stop();
        	jvcanvas.clearimage();
        	jvcanvas.unlock_image();
        }
        
	    isPlayingTimer = new Timer(delay, taskPerformer);
	    isPlayingTimer.setInitialDelay(0);
	    isPlayingTimer.start();
    }
    
    /**
     * Called only from VD2_Task after the native library is ready. Windows and Linux render into
     * the canvas through an embedded surface; mac renders into a pixel buffer copied into the
     * shared image.
     */
    private void init_vlc()
    {
	    mediaPlayerFactory=VD2.GetPlayerFactory();
	    switch (Common.OperatingSystem)
	    {
		    case linux: 
		    case windows:
		     mediaPlayer = mediaPlayerFactory.newEmbeddedMediaPlayer();
		     videoSurface = mediaPlayerFactory.newVideoSurface(jvcanvas);
		     ((EmbeddedMediaPlayer)mediaPlayer).setVideoSurface(videoSurface);
		     break;
		    case mac:
		     mediaPlayer = mediaPlayerFactory.newDirectMediaPlayer(new BufferFormatCallback() {
		    	 public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
		    		 // Ignores the source size: VLC scales every frame to width by height,
		    		 // matching the buffer PlayerRenderCallback allocates.
		    		 return new RV32BufferFormat(width, height);
		    	 }
		     }, new PlayerRenderCallback());
		   	 break; 
		    default:
		    	Common.DebugPrint("Error: No matching OS");
		    	return ;
	    }
	   
	    MediaEvent =new PlayerMediaPlayerEventListener();
	    mediaPlayer.addMediaPlayerEventListener(MediaEvent);
	    // Starts muted; Player_Mute_Safe turns sound on on request.
	    mediaPlayer.mute(true);
	    
	    //prepare support audio channel
	    if (model.equals("DN-16028"))
		{
			System.out.println("Creating audio player for Microstar DN-16028");
			audioPlayer = new MicrostarAudioPlayer();
		}

    }
    
    public long GetVideoLength()
    {
    	if (mediaPlayer==null)
    		return 0;
    	
    	return mediaPlayer.getLength();
    }
    
    public boolean isVideoFinished()
    {
    	return justFinished;
    }
    
    public long GetVideoTime()
    {
    	if (mediaPlayer==null)
    		return 0;
    	
    	return mediaPlayer.getTime();
    }
    
    /**
     * Without force the time must lie between 0 and the media length; force skips the check, as
     * play() does before the length is known.
     */
    public boolean SetVideoTime(long time, boolean force)
    {
    	if (mediaPlayer==null)
    		return false;
    	
    	if (!force && (time < 0 || time > GetVideoLength()))
    		return false;
    	
        mediaPlayer.setTime(time);
        return true;
    }
    
    /**
     * Refuses skips that leave the media: at 58000 ms of a 60000 ms clip, skipping 5000 gives
     * 63000 and returns false without moving.
     */
    public boolean SkipVideoTime(long time)
    {
    	if (mediaPlayer==null)
    		return false;
    	
    	long afterSkip = GetVideoTime() + time;
    	if (afterSkip < 0 || afterSkip > GetVideoLength())
    		return false;
    	
        mediaPlayer.skip(time);
        return true;
    }
    
    /**
     * The GetStream reader counts first, then the canvas's own view of whether it shows frames,
     * then VLC.
     */
    public boolean GetisPlaying()
    {
    	if (GS != null && GS.getCollecting()==true) 
    	{
    		return true;
    	}
    	else if (jvcanvas!=null && jvcanvas.isPlaying())
    	{
    		return true;
    	}
    	else if (mediaPlayer == null) 
    		return false;
        return mediaPlayer.isPlaying();
    }
    
    public String GetConnectionType()
    {
        return P_type;
    }
    
    public boolean GetStartPlaying()
    {
    	return startPlaying;
    }
    public boolean GetFailed()
    {
    	return Failed;
    }
    /**
     * Package-level access to the private canvas swap methods.
     */
    void addCanvas()
    {
    	addJVLCCanvas();
    }
    
    void removeCanvas()
    {
    	removeJVLCCanvas("Gowod Gowod Gowod");
    }
    /**
     * isAdd keeps the canvas from being added twice; removeJVLCCanvas clears it. On Windows and
     * Linux the canvas takes over the label's current text.
     */
    private void addJVLCCanvas()
    {
    	if (isAdd) return;
    	isAdd = true;
    	
        switch (Common.OperatingSystem)
	    {
	        case linux: 
	        case windows:
	        	remove(jlabel);
	        	setContentPane(contentPane);
	        	contentPane.setLayout(new BorderLayout());
	        	jvcanvas.setText(jlabel.getText());
	        	contentPane.add(jvcanvas,BorderLayout.CENTER);
	        	validate();
	        break;
	        case mac:        		        
	        	jlabel.setText("");
	        	jlabel.setVisible(false);
	        	getContentPane().removeAll();
	        	getContentPane().setLayout(new BorderLayout());
	        	getContentPane().add(contentPane, BorderLayout.CENTER);
                getContentPane().validate();
                getContentPane().repaint();
	        	validate();
                break;
            default:
            	Common.DebugPrint("Error: No matching OS");
		    	return ;
	     }
    }
    /**
     * Puts the status label back in place of the video, showing s, and lets addJVLCCanvas run
     * again.
     */
    private void removeJVLCCanvas(String s)
    {
    	isAdd = false;
        switch (Common.OperatingSystem)
        {
            case linux: 
            case windows:
            	TitleText = s;
            	jlabel.setText(TitleText);
            	setContentPane(contentPane);
            	contentPane.remove(jvcanvas);
            	contentPane.setLayout(new GridBagLayout());
            	contentPane.add(jlabel);
            	validate();
            break;
            case mac:
            	TitleText = s;
            	jlabel.setText(TitleText);
            	getContentPane().removeAll();
            	getContentPane().setLayout(new GridBagLayout());
            	getContentPane().add(jlabel);
            	jlabel.setVisible(true);
            	repaint();
            	validate();
                break;
            default:
            	Common.DebugPrint("Error: No matching OS");
		    	return ;
 	    }
    }
    
    public void MediaPlayersetTime(long time)
    {
    	if (mediaPlayer==null)
    		return;
    	mediaPlayer.setTime(time);
    }
    
    /**
     * Any previous microphone session is closed first, so only one sender runs. If no microphone
     * line matches the format, nothing is started.
     */
    private void TwoWayAudioOn (String host , int port)
    {
    	if (targetDataLine != null) TwoWayAudioOff();
    	
    	 try {
    	      // 8000 Hz, 16-bit, mono, signed, little-endian, the layout the μ-law conversion in
    	      // TwoWayAudioThread reads.
    	      audioFormat = new AudioFormat(8000,16, 1, true, false);
    	      DataLine.Info dataLineInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
    	      targetDataLine = (TargetDataLine) AudioSystem.getLine(dataLineInfo);
    	      new TwoWayAudioThread(host , port).start();
    	      System.out.println("Enable two way audio for " + host + ":"+ port);
    	    } catch (Exception e) {
    	      e.printStackTrace();
    	      Common.DebugPrint("Two way audio: no microphone line (" + e.getMessage() + ")");
    	    }
    }
    
    /**
     * Closing the line makes the sender thread's read return and its loop end.
     */
    private void TwoWayAudioOff()
    {
    	if (targetDataLine != null)
    	{
		    targetDataLine.stop();
		    targetDataLine.close();
		    targetDataLine = null;
		    System.out.println("Disable two way audio");
    	}
    }
    
    /**
     * Fetches a path from the device's web port and passes the body to the named page function as
     * one quoted string argument.
     */
    private void HTTPGet (String path , String callback)
    {
    	String output = "";
    	try{
    		String urls = "http://"+local_uri+":"+p2p_port[1]+path;
    	
    		
    		URL Url = new URL(urls); 
    		// Sets the process-wide default authenticator, so every later HttpURLConnection that
    		// is challenged also gets these credentials.
    		Authenticator.setDefault (new Authenticator() {
			    protected PasswordAuthentication getPasswordAuthentication() {
			        return new PasswordAuthentication (UserID, UserPW.toCharArray());
			    }
			});
    		HttpURLConnection uCon = (HttpURLConnection) Url.openConnection();
    		uCon.setReadTimeout(10000);
    		uCon.setUseCaches(false); 
    		uCon.setDoInput(true); 
    		uCon.setDoOutput(false); 
    		uCon.setAllowUserInteraction(false); 
    		
    		InputStream is = uCon.getInputStream();
    		
    		byte[] buffer = new byte[1024]; 
    		
    		int n = 0;
    		while ((n = is.read(buffer)) != -1)
    		{
    			System.out.println(new String(buffer));
    			output += new String(buffer, 0, n);
    		}
    		is.close();
    		// single quotes would end the javascript string literal
    		output = output.replace("\'", "\"");
    		this.getAppletContext().showDocument(new URL("javascript:" + callback + "('" + toJavaScriptString(output) +"')"));
    	}
        catch (Exception e)
    	{
        	e.printStackTrace();
    	} 
    }
    
    private static String toJavaScriptString(String s)
    {
    	StringBuilder sb = new StringBuilder(s.length() * 6);
    	for (int i = 0; i < s.length(); i++)
    	{
    		char c = s.charAt(i);
    		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
    			sb.append(c);
    		else
    			sb.append(String.format("\\u%04x", (int) c));
    	}
    	return sb.toString();
    }
    
    public void TwoWayAudio_safe(boolean on)
    {
    	QueueCommand QC;
    	if (on) QC = new QueueCommand(QueueCommand.CommandList.two_way_audio_on);
    	else QC = new QueueCommand(QueueCommand.CommandList.two_way_audio_off);
		
		ExternalQueue.add(QC);
    }
    
    /**
     * Only GET is handled; path "/cgi" with arg "x=1" is queued as "/cgi?x=1", and other methods
     * are ignored.
     */
    public void CustomHTTP_Safe(String cmd, String path, String arg ,String callback)
    {
    	if (cmd.equals("GET"))
    	{
	    	QueueCommand QC = new QueueCommand(QueueCommand.CommandList.http_get);
			QC.Option1 = path + "?" + arg;
			QC.Option2 = callback;
			ExternalQueue.add(QC);
    	}
    }
	/**
	 * Called by GetStream for each new frame; shows that frame on the canvas.
	 */
	public void imageChanged(ImageChangeEvent ie) {
		jvcanvas.clearText();
		jvcanvas.showimage(GS.getCurrent());
	    jvcanvas.repaint();
	}
	/**
	 * The three reporter methods discard what GetStream reports.
	 */
	public void reportError(Throwable t) {
		
	}
	public void reportFailure(String s) {
		
	}
	public void reportNote(String s) {	
	}
	
	/**
	 * Direct-render callback used only on mac; its buffer holds one width by height frame.
	 */
	private final class PlayerRenderCallback extends RenderCallbackAdapter {
        public PlayerRenderCallback() {
            super(new int[width * height]);
        }
        @Override
        public void onDisplay(DirectMediaPlayer mediaPlayer, int[] data) {
        	image.setRGB(0, 0, width, height, data, 0, width);
        	// The first frame with no preview and no canvas, or any frame while the preview timer
        	// still runs, means VLC has video: the canvas is installed and the preview stopped.
        	if ((isPlayingTimer == null && !isAdd) || (isPlayingTimer != null && isPlayingTimer.isRunning()))
        	{
        		System.out.println("Playing Timer Stop");
        		addJVLCCanvas();
        		contentPane.repaint();
        		thisObj.validate();
        		contentPane.validate();
        		if (isPlayingTimer != null)
        		{
        			isPlayingTimer.stop();
        			jvcanvas.clearimage();
        		}
        		
        	}
        	contentPane.repaint();
        }
    }
	/**
	 * GetStream playback is only paused. VLC is stopped and justFinished set, so a later
	 * play_continue restarts instead of resuming.
	 */
	private void m_stop() {
		if(GS != null){
			GS.setCollecting(false);
			return;
		}
		if (mediaPlayer==null)
			return;
		mediaPlayer.stop();
		justFinished = true;
	}
	
	/**
	 * VLC callbacks; they run outside the Swing event thread.
	 */
	private final class PlayerMediaPlayerEventListener extends MediaPlayerEventAdapter {
 
        /**
         * Makes the timing summary print only on the first playing event.
         */
        private boolean showonce = false;

        @Override
        public void mediaChanged(MediaPlayer mediaPlayer, libvlc_media_t media, String mrl) {
        	 Common.DebugPrint("VLC player event: mediaChanged (" + remote_id +")");
        	 // Resizes the canvas to the applet on each new media.
        	 jvcanvas.setSize(thisObj.getWidth(),thisObj.getHeight());
        }

        @Override
        public void playing(MediaPlayer mediaPlayer) {
        	recordtime_list[4]=new java.util.Date().getTime();
        	if (!showonce)
        	{
        		showonce = true;
        		System.out.println("("+remote_id+")"+"program init : 0 ,p2p start : "+(recordtime_list[1]-recordtime_list[0])+" ,p2p conncet : "+(recordtime_list[2]-recordtime_list[0]) + " ,get first pic : "+ (recordtime_list[5] - recordtime_list[0] > 0 ? recordtime_list[5] - recordtime_list[0] : -1 )+" ,canvas show : "+(recordtime_list[3]-recordtime_list[0] > 0 ? recordtime_list[3]-recordtime_list[0] : -1 )+" ,vlc : "+(recordtime_list[4]-recordtime_list[0]));
        	}
        	 thisObj.validate();
        	 //Timer and Canvas not need to keep any more (Windows only)
        	 if (Common.OperatingSystem == Common.OSTypes.windows && isPlayingTimer != null) 
        	 {
        		 System.out.println("Playing Timer Stop");
        		 isPlayingTimer.stop();
        		 jvcanvas.clearimage();
        	 }
        	 
        	 Common.DebugPrint("VLC player event: playing (" + remote_id +")");
        	 startPlaying = true;
        	 justFinished = false;
        }
        
        @Override
        public void paused(MediaPlayer mediaPlayer) {
        	Common.DebugPrint("VLC player event: paused (" + remote_id +")");
        }
        
        @Override
        public void stopped(MediaPlayer mediaPlayer) {
        	Common.DebugPrint("VLC player event: stopped (" + remote_id +")");
        }
        
        /**
         * Live streams are simply replayed. Recordings follow the player options in order: REPEAT
         * replays, CONTINUOUS advances while items remain, CYCLE advances from the end. Replays
         * are queued, not called here.
         */
        @Override
        public void finished(final MediaPlayer _mediaPlayer) {
        	Common.DebugPrint("VLC player event: finished (" + remote_id +")");
        	justFinished = true;
        	if ( PlayStream.compareTo(LiveStream) == 0)
   			{
    			 play();
   			}
        	else{
        		boolean isRepeat = playerOption.getOption(PlayerOption.Type.REPEAT);
        		boolean isContinuous = playerOption.getOption(PlayerOption.Type.CONTINUOUS);
        		boolean isCycle = playerOption.getOption(PlayerOption.Type.CYCLE);
        		boolean isReachEnd = playList.reachEnd();
        		
        		if(isRepeat){
        			Play_Con_Safe();
        		}
        		else if(!isReachEnd && isContinuous){
        			Play_next_Safe();
        		}
        		else if(isReachEnd && isCycle){
        			Play_next_Safe();
        		}
        	}
        }
        
        @Override
        public void timeChanged(MediaPlayer mediaInstance, long newTime) {
        }
        
        @Override
        public void error(MediaPlayer _mediaPlayer) {
        	Common.DebugPrint("VLC player event: error (" + remote_id +")");
        	try
        	{
        		// Blocks this callback thread for replayTime seconds (10 s) before deciding
        		// whether the link itself has dropped.
        		Thread.sleep(replayTime*1000);
        		// Tunnel state 0 is treated as a lost link: playback stops, the preview is cleared
        		// and P2P polling starts again instead of replaying.
        		if (P2P_Interface.getTunnelState(remote_id) == 0)
        		{
	                new Thread(new Runnable() {
		            public void run () {
                		 m_stop();
            		    }
	                }).start();
				 if (isPlayingTimer != null)
					 isPlayingTimer.stop();
				 jvcanvas.clearimage();
				 repeatCheck();
				 return;
        		}
        	}
        	catch (Exception e)
        	{}

        	isErrorHappened = true;
        	
        	// isErrorHappened is set even when recovery is off, so the page can see the error
        	// after a user-chosen stream fails.
        	if (!errorRecovery) return;
        	
        	errortime++;
        	// Only ids starting with Z01 give up, after replayTime (10) errors; others retry
        	// indefinitely.
        	if (remote_id.substring(0, 3).compareTo("Z01")==0 && errortime >=replayTime)
			{
				Common.DebugPrint("Retry too many time , player will stop now");
				Failed = true;
				return;
			}
        	
			 // Replays the same URL without options, then continue_play resumes it and restarts
			 // the preview.
			 new Thread(new Runnable() {
	            public void run () {
	            	mediaPlayer.playMedia(PlayStream);
	           }
			 }).start();
			 continue_play();
        }
    }
	
	/**
	 * synchronized with the VD2 check so repeated download events build one VLC loader and one
	 * polling task.
	 */
	@Override
	public synchronized void BackStageComplete(DownloadCompleteEvent ie) {
		
		if (VD2 != null) {
			 return;
		}

		VD2 = new VLC_DLL_v2();
		VD2.uid = remote_id;
		VD2.jlabel = jlabel;
	   
		if (taskTimer != null) {
			return;
		}
		taskTimer = new java.util.Timer();
		taskTimer.schedule(new VD2_Task(), new Date(), 200);
	}
	
	/**
	 * Waits until the loader's thread has ended, then creates the player once and plays the
	 * current stream; the factory check stops a second init.
	 */
	class VD2_Task extends TimerTask {
		public void run() {	
			if (VD2.t.isAlive()) {
				return;
			}

			if (mediaPlayerFactory != null) {
				return;
			}

			init_vlc();
			play();

			taskTimer.cancel();
		}
	}
	
	//audio send 
    private class TwoWayAudioThread extends Thread {

    	   private String host;
    	   private int port;
    	   public TwoWayAudioThread(String host , int port)
    	   {
    		   this.host= host;
    		   this.port = port;
    	   }
    	   /**
    	    * Captures the microphone and streams it to the device over TCP until the line is
    	    * closed or the socket fails; try-with-resources closes the socket.
    	    */
    	   public void run() {
    	      try (Socket client = new Socket()) {
    	        targetDataLine.open(audioFormat);
    	        targetDataLine.start();
    	        AudioInputStream astream = new AudioInputStream(targetDataLine);
    	   	    // One second of audio: 8000 samples/s × 2 bytes per frame = 16000 bytes per read.
    	   	    int bufferSize = (int) audioFormat.getSampleRate() *audioFormat.getFrameSize();
    	        byte buffer[] = new byte[bufferSize];
    	        byte outbuffer[] = new byte[bufferSize];
    	        int n;

    	        InetSocketAddress isa = new InetSocketAddress(host, port);
    	        client.connect(isa, 10000);
    	        OutputStream os = client.getOutputStream();
    	        
    	        while ((n = astream.read(buffer)) > 0)
    	        {
    	        	// Each block is a text header with the sample count, then one μ-law byte per
    	        	// sample; a full 16000-byte read sends "audio,8000\r\n" (12 bytes) and 8000
    	        	// audio bytes.
    	        	String command = "audio," + Integer.toString(n/2) +"\r\n";
    	         	int outbuf_offset = command.getBytes().length;
    	         	System.arraycopy(command.getBytes(),0,outbuffer,0,outbuf_offset);
    	         	TConversionTool.pcm162ulaw(buffer,0,outbuffer,outbuf_offset,n/2,audioFormat.isBigEndian());
    	        	os.write(outbuffer,0,outbuf_offset + n/2);
    	        }
    	    } catch (Exception e) {
    	      e.printStackTrace();
    	    }
    	  }
    }
    
}
