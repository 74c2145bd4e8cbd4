/*
 * Applet that starts a P2P_Diagnosis run for a fixed identifier with argument 0. It then polls the
 * run's status once a second on a Swing timer and prints each status. When the status is "ended",
 * it prints the diagnosis message and stops the timer.
 */
package com.syvavio.p2p;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.Timer;

public class tester extends JApplet{
	private P2P_Diagnosis pd;
	    	private Timer m_checker;
	 public void start() {
	 pd = new P2P_Diagnosis();
		 pd.start();
		 pd.runDiagnosis("N99LT-000000000000", 0);
	 repeatCheck();
		 
		 
	 }
	   private void repeatCheck() {
	        int delay = 1000; //milliseconds
	        ActionListener taskPerformer = new ActionListener() {
	            @Override
				public void actionPerformed(ActionEvent evt) {
	                String result = pd.getStatus();
	                System.out.println(result);
	                // String.matches must match the whole string, so this is true only when the
	                // status is exactly "ended".
	                if (result.matches("ended")) {
	                	System.out.println(pd.getMessage());
	                    m_checker.stop();
	                }
	            }
	        };
	        m_checker = new Timer(delay, taskPerformer);
	        m_checker.start();
	    }
}
