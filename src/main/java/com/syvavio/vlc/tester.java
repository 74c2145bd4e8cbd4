/*
 * Runs a Swing test window around VLC_Player_Single_v2, with buttons that call its playback,
 * timeline, camera and seek methods. main schedules createAndShowGUI on the event dispatch thread.
 * That method starts the P2P_Interface, builds the player, gives it a three-item play list and
 * options, and lays out the buttons beside a Playback_Control. It then shows the frame and only
 * afterwards calls the player's init, start and settest. available probes whether a port can be
 * bound, and DoTCPSocket sends one line to a local port and prints the reply.
 */
package com.syvavio.vlc;

import com.syvavio.p2p.P2P_Interface;
import com.syvavio.vlc.gui.Playback_Control;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class tester extends JApplet
{
	static VLC_Player_Single_v2 v ;
	static JPanel j=new JPanel();
	static JButton test4 =  new JButton("play video");
	static int MIN_PORT_NUMBER = 1; 
	/**
	 * The check accepts ports 1 through 65536 inclusive; any value outside that range throws
	 * instead of returning false.
	 */
	static int MAX_PORT_NUMBER = 65536;
	static  P2P_Interface p2 = new P2P_Interface();
	static JList jl = new JList();
	static Timer timer1;
	static String track="";

    /**
     * Returns true only if both a TCP server socket and a UDP socket bind the port; an IOException
     * from either bind gives false. Both sockets are closed in finally before the method returns,
     * so the port is free again afterwards.
     */
    public static boolean available(int port) {
        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException("Invalid start port: " + port);
        }

        ServerSocket ss = null;
        DatagramSocket ds = null;
        try {
            ss = new ServerSocket(port);
            ss.setReuseAddress(true);
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            return true;
        } catch (IOException e) {
        } finally {
            if (ds != null) {
                ds.close();
            }

            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException e) {
                    /* should not be thrown */
                }
            }
        }

        return false;
    }
    private static void createAndShowGUI()
    {
    	
    	p2.start();
    	
        v =new VLC_Player_Single_v2();
        JFrame myFrame=new JFrame("Applet Holder");
        
        JButton test1 =  new JButton("play");
        test1.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			// The "play" button passes 200 (1*200) to GetTimeLine_Safe.
      			v.GetTimeLine_Safe(1*200);
      		  }
      		});
        
        JButton test2 =  new JButton("stop");
        test2.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			 // The "stop" button calls Move_Camera_Safe with "right" and an empty second
      			 // argument.
      			 v.Move_Camera_Safe("right", "");
      		  }
      		});
        
        
        JButton test3 =  new JButton("play live");
        test3.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.Play_Live_Safe();
      		  }
      		});
        
       
        test4.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.Play_Safe("D:\\test\\1.avi");
      		  }
      		});
        
        
        
        // init set play back list
        List<String> list = new ArrayList<String>();
        list.add("D:\\test\\1.avi");
        list.add("D:\\test\\2.avi");
        list.add("D:\\test\\3.avi");
        // Index 0 makes the first path current.
        v.setPlayList(list, 0);
        // init set play option
        v.setPlayerOption(false, true, true);        
        JButton test5 =  new JButton("play previous");
        test5.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.Play_previous_Safe();
      		  }
      		});        
        
        JButton test6 =  new JButton("play next");
        test6.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.Play_next_Safe();
      		  }
      		});
        JButton test7 =  new JButton("skip 1000 ms");
        test7.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.SkipVideoTime(1000);
      		  }
      		});        
      
        JButton test8 =  new JButton("jump to time=3000ms");
        test8.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			v.SetVideoTime(3000,false);
      		  }
      		});       
        JButton test9 =  new JButton("start at time=5s");
        test9.addActionListener(new ActionListener() {

      		  public void actionPerformed(ActionEvent e)
      		  {
      			// Passes the path together with 5000, matching the button's 5 s label.
      			v.Play_Safe("D:\\test\\1.avi", 5000);
      		  }
      		});         
      
     
        JPanel j1 = new JPanel();
        JPanel j2 = new JPanel();
        
        j1.add(test1,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test2,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test3,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test4,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test5,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test6,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test7,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test8,BorderLayout.BEFORE_LINE_BEGINS);
        j1.add(test9,BorderLayout.BEFORE_LINE_BEGINS);
      
        JFrame myFrame2=new JFrame("Applet Holder");
        Playback_Control pc=new Playback_Control();
        pc.start();
        j2.add(pc);
             
        j.add(j1,BorderLayout.NORTH);
        j.add(j2,BorderLayout.CENTER);
        j.setVisible(true);
       
        myFrame.add(v, BorderLayout.CENTER);
        myFrame.add(j, BorderLayout.NORTH);
        myFrame.add(jl, BorderLayout.SOUTH);
        
        myFrame.pack();
        myFrame.setVisible(true);
        // Called after pack, so it replaces the packed size with 300 by 300 pixels.
        myFrame.setSize(300,300);
        myFrame.validate();
        myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        // init and start run only after the player is already inside the visible frame.
        v.init();
        v.start();


        
        v.setVisible(true);
        v.settest("Z01CC-001BFE043368", "/video.pro2", "", "", 554, 80,0);
        v.setToPlayBackControl();
        repeatCheck();
    	
    }
    private static void repeatCheck(){
        int delay = 1000; //milliseconds
    	 ActionListener taskPerformer = new ActionListener() {
    		      public void actionPerformed(ActionEvent evt) { 
    		      }
    	  };
        // The timer fires every 1000 ms on the event dispatch thread. Its listener is empty, so
        // each tick has no effect, and the timer is kept in timer1.
        timer1 = new Timer(delay, taskPerformer);
        timer1.start();
    }
	
	public static void DoTCPSocket(int port){
		Socket client = null;
		OutputStream out = null;
        InputStream in = null;
        try{
        	client = new Socket("127.0.0.1", port);            
            out = client.getOutputStream();
            in = client.getInputStream();
            // Sends one CRLF-terminated command line and flushes it so it is sent at once.
            out.write("recording,,\r\n".getBytes());
            out.flush();
            System.out.println("ava1: "+in.available()+ " client size: "+client.getSendBufferSize());
            byte[] b = new byte[1024];            
            String data ="";
            int length = 0;
            int counter = 0;
            int get_counter = 0;
            boolean get_data = false;
            // Polls every 50 ms, and counter counts only empty polls. With no reply the loop waits
            // up to 600 polls, about 30 seconds. Once data has arrived, the first empty poll ends
            // the loop.
            while(counter < 600){
            	Thread.sleep(50);
            	if (in.available()!=0){ 
            		get_data = true;
            		length = in.read(b);
            		// Bytes become text in the platform default charset, so a multi-byte character
            		// split across two reads may not decode whole.
            		data += new String(b,0,length);
            	}
            	else{
            		if (get_data) break;
            		counter++;
            	}
            }            
            System.out.println("result: "+data+"end");
            // Prints whether the reply holds line feeds and carriage returns.
            System.out.println(data.contains("\n") +" "+data.contains("\r"));
            in.close();
            out.close();
            client.close();
        }
        catch (Exception e) {
			System.out.println("e: "+e.getMessage());
		}
        finally {
        	// closing the socket closes its streams
        	try {
        		if (client != null) client.close();
        	} catch (Exception e) {
        	}
        }
        in = null;
        out = null;
        client = null;
	}
	
	
    /**
     * invokeLater builds the window on the event dispatch thread, as Swing requires, and main
     * returns at once.
     */
    public static void main(final String[] args)
    {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	// Turns off bold fonts in the Metal look and feel before any component is made.
            	UIManager.put("swing.boldMetal", Boolean.FALSE); 	
               	createAndShowGUI();
               
            }
            
            
        });
        
    }
    
    
  }
