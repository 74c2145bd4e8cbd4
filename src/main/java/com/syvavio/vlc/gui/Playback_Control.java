package com.syvavio.vlc.gui;

import com.syvavio.common.Common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import uk.co.caprica.vlcj.player.MediaPlayer;

/**
 * Applet showing a seek slider, a title and a "now / total" time label for the static MediaPlayer.
 * Slider values are whole seconds.
 */
public class Playback_Control extends JApplet {

	private JSlider jSliderLineaReproduccion;
	private JPanel jPanelPrincipal;
	private boolean moveClickedMouseTime;
	private boolean moveLineTime;

	private static MediaPlayer mediaPlayer;
	private Timer SliderPos; // SwingTimer
	private int HandlerTimeout = 0; // 等待回應
	private JLabel Timelabel;
	private JLabel Titlelabel;

	public boolean DebugMode = false;
	private String MaxTime = "";
	private boolean MaxTime_Hour = false;
	private String NowTime = "";

	/**
	 * This method is called from within the start() method to initialize the
	 * form.
	 */
	private void initComponents() {

		jSliderLineaReproduccion = new JSlider();
		jPanelPrincipal = new JPanel();
	}

	/**
	 * Formats seconds as mm:ss, or hh:mm:ss when there are hours. A call with is_MaxTime records
	 * whether the total has hours, so later current-time strings also carry an hour field.
	 * Example: 3725 gives "01:02:05", and 65 gives "01:05", or "00:01:05" once the total has
	 * hours.
	 */
	private String GetTime(int time, boolean is_MaxTime) {
		int second = time % 60;
		// time - time % 60 is a multiple of 60, so this division is exact.
		int min = (time - time % 60) / 60;
		int hour = 0;
		if (min >= 60) {
			hour = min / 60;
			min = min % 60;
		}
		if (is_MaxTime && hour != 0)
			MaxTime_Hour = true;
		else if (is_MaxTime && hour == 0)
			MaxTime_Hour = false;
		if (hour == 0 && (is_MaxTime || !(MaxTime_Hour == true))) {
			return String.format("%02d", min) + ":" + String.format("%02d", second);
		} else {
			return String.format("%02d", hour) + ":" + String.format("%02d", min) + ":"
					+ String.format("%02d", second);
		}
	}

	/**
	 * Polls every 200 ms on the Swing event thread. Nothing is updated unless the player is
	 * playing, so a paused player leaves the label unchanged.
	 */
	private void SliderPosCheck() {

		int delay = 200; // milliseconds
		ActionListener taskPerformer = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// The length can change after playback starts, so the maximum is re-synced
					// whenever it differs. For example, 125000 ms becomes 125.
					if (jSliderLineaReproduccion.getMaximum() != (int) (mediaPlayer
							.getLength() / 1000)) {
						jSliderLineaReproduccion
								.setMaximum((int) (mediaPlayer.getLength() / 1000));
						MaxTime = GetTime(
								jSliderLineaReproduccion.getMaximum(), true);
					}
					setTiempoReproduccion(mediaPlayer.getTime() / 1000);
					NowTime = GetTime((int) (mediaPlayer.getTime() / 1000),
							false);
					// At or past the end, the total is shown so the label never reads beyond the
					// length.
					if (mediaPlayer.getTime() >= mediaPlayer.getLength()) {
						NowTime = MaxTime;
						setTiempoReproduccion(mediaPlayer.getLength() / 1000);
					}
					Timelabel.setText(NowTime + " / " + MaxTime + " ");
				}
			}
		};
		SliderPos = new Timer(delay, taskPerformer);
		SliderPos.start();
	}

	@Override
	public void init() {
		super.init();
	}

	/**
	 * Transfer the mediaplayer to the process.
	 */
	public static void setMediaPlayer(MediaPlayer inc_mediaPlayer) {
		// The field is static, so every instance shares the same player.
		releaseMediaPlay();
		mediaPlayer = inc_mediaPlayer;
	}

	/**
	 * Release the mediaplayer of the process.
	 */
	public static void releaseMediaPlay() {
		mediaPlayer = null;
	}

	/**
	 * Reset slider value
	 */
	public void resetSlider() {
		jSliderLineaReproduccion.setValue(0);
	}

	/**
	 * Called when this applet is no longer needed.
	 */
	@Override
	public void destroy() {
		if (SliderPos != null) SliderPos.stop();
	}

	@Override
	public void start() {
		// Creates and initializes the main reproductor.
		initComponents();
		jSliderLineaReproduccion.setToolTipText("Change Time");
		jSliderLineaReproduccion.setValue(0);
		jSliderLineaReproduccion.setVisible(true);
		// Slider frame
		jPanelPrincipal.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.RAISED));
		jPanelPrincipal.setLayout(new BorderLayout());
		jPanelPrincipal.add(jSliderLineaReproduccion,
				BorderLayout.CENTER);
		jPanelPrincipal.setVisible(true);

		// Slider mouse click event
		jSliderLineaReproduccion
				.addMouseListener(new java.awt.event.MouseAdapter() {

					@Override
					public void mousePressed(
							java.awt.event.MouseEvent evt) {
						jSliderLineaReproduccionMousePressed(evt);

					}

					@Override
					public void mouseReleased(
							java.awt.event.MouseEvent evt) {
						jSliderLineaReproduccionMouseReleased(evt);
					}
				});
		// Slider change event
		jSliderLineaReproduccion
				.addChangeListener(new javax.swing.event.ChangeListener() {

					@Override
					public void stateChanged(
							javax.swing.event.ChangeEvent evt) {
						jSliderLineaReproduccionStateChanged(evt);
					}

				});

		// Slider mouse move event
		jSliderLineaReproduccion
				.addMouseMotionListener(new MouseMotionAdapter() {

					@Override
					public void mouseDragged(MouseEvent evt) {
						jSliderLineaReproduccionMouseDragged(evt);
					}
				});
		// Slider title
		Titlelabel = new JLabel();
		Titlelabel.setText(" ");
		Titlelabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		Titlelabel.setForeground(Color.decode("#0070C7"));
		// Slider time
		Timelabel = new JLabel();
		Timelabel.setText("00:00 / 00:00 ");
		Timelabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		Timelabel.setForeground(Color.decode("#333333"));
		Timelabel.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelPrincipal.add(Titlelabel, BorderLayout.NORTH);
		jPanelPrincipal.add(Timelabel, BorderLayout.SOUTH);
		// DebugMode must be set before start() to put the panel in its own frame.
		if (DebugMode == false) {
			add(jPanelPrincipal);
		} else {
			JFrame frame = new JFrame("vlcj Tutorial");
			frame.setSize(1000, 600);
			frame.setVisible(true);
			frame.add(jPanelPrincipal);
		}

		// Started after the labels exist, because the callback writes Timelabel.
		SliderPosCheck();
		Common.DebugPrint("Playback Control initialized");
	}

	public void setTitle(String title) {
		// Modify title
		Titlelabel.setText(" " + title);
	}

	/**
	 * Modifica el tiempo de reproduccion cuando se hace click sobre el JSlider.
	 */
	private void jSliderLineaReproduccionMousePressed(MouseEvent evt) {
		// Set on press, which comes before the release that clears them (a click comes after it).
		// Both flags stop the poll from moving the knob until release. moveClickedMouseTime also
		// lets value changes seek.
		moveClickedMouseTime = true;
		moveLineTime = true;
	}

	/**
	 * Restarts a stopped player only once. HandlerTimeout stays at 1 until the player is seen
	 * playing, so repeated seeks while stopped don't stop and play each time. mediaPlayer must be
	 * non-null.
	 */
	private void mediaStopHandler() {
		// When it does not reply HandlerTimeout ++
		if (mediaPlayer.isPlaying() == false && HandlerTimeout == 0) {
			HandlerTimeout++;
			// Stop, then play again
			mediaPlayer.stop();
			mediaPlayer.play();
		} else if (mediaPlayer.isPlaying()) {
			HandlerTimeout = 0;
		}
	}

	/**
	 * Cambia el tiempo de reproduccion cuando se suelta el JSlider.
	 * 
	 */
	private void jSliderLineaReproduccionMouseReleased(MouseEvent evt) {
		if (mediaPlayer != null) {
			mediaStopHandler();
			// Seconds to milliseconds. The long literal keeps the product from overflowing int.
			mediaPlayer.setTime(jSliderLineaReproduccion.getValue() * 1000L);
			// Clearing both flags hands the knob back to the poll.
			moveLineTime = false;
			moveClickedMouseTime = false;
		}
	}

	/**
	 * Modifica el tiempo de reproduccion cuando cambia el valor del JSlider.
	 */
	private void jSliderLineaReproduccionStateChanged(ChangeEvent evt) {
		// setValue from the poll also fires this listener. It seeks only after a click has set
		// moveClickedMouseTime.
		if (mediaPlayer != null && moveClickedMouseTime) {
			mediaStopHandler();
			mediaPlayer.setTime(jSliderLineaReproduccion.getValue() * 1000L);
		}
	}

	/**
	 * Mueve el tiempo de reproduccion cuando se esta manteniendo arrastrando el
	 * JSlider.
	 */
	private void jSliderLineaReproduccionMouseDragged(MouseEvent evt) {
		if (mediaPlayer != null) {
			moveLineTime = true;
			mediaStopHandler();
			mediaPlayer.setTime(jSliderLineaReproduccion.getValue() * 1000L);
		}
	}

	/**
	 * Modifica el tiempo de reproduccion en el JSlider.
	 * 
	 * @param value
	 *            - tiempo de reproduccion en segundos.
	 */
	public void setTiempoReproduccion(long value) {
		int valueInt = (int) value;
		// Skipped while the knob is held or dragged, so the poll doesn't pull it back.
		if (!moveLineTime) {
			// If this value is different, set value
			if (jSliderLineaReproduccion.getValue() != valueInt)
				jSliderLineaReproduccion.setValue(valueInt);
		}
	}
}
