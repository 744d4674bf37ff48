import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**	A question box (with optional scrollbars).
*
*/
public class GEAskDialog extends JDialog implements ActionListener{
	/**
	 * cDefaultAnswer and cAnswer match by index; the type of each default decides which component
	 * sits there and how getAnswer reads it.
	 */
	protected Object[] cDefaultAnswer;
	protected JComponent[] cAnswer;
	protected JButton cOKButton,cCancelButton;
	protected boolean cConfirmed;

	/**Show the dialog, with given questions and default answers.
	(The possible types for the default answer are String, Integer, Boolean).
	It blocks until the dialog is closed, and
	then returns the actual given answer.
	*/
	public static Object[] ask(JFrame theParentFrame,int width,String title,
			String label[],Object[] defaultAnswer){
		// The dialog is modal, so show() returns only after dispose(). The result is null after
		// Cancel, after closing the window, and always in the single-message form, which has no
		// fields.
		GEAskDialog dialog;
		dialog=new GEAskDialog(width,title,label,defaultAnswer,theParentFrame);
		dialog.show();
		return dialog.getAnswer();
	}
	
	public static boolean confirm(JFrame theParentFrame,String title,
			String message){
		return (JOptionPane.showConfirmDialog(theParentFrame,message,title,
			JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE)
			==JOptionPane.OK_OPTION);
	}
	
	public GEAskDialog(int width,String title,String label[],Object[] defaultAnswer,
			JFrame parent){
		super(parent,true);
		setTitle(title);
		JPanel panel;
		// With no defaults and one label, the dialog only shows that text, wrapped, above OK and
		// Cancel.
		if (defaultAnswer==null && label.length==1){
			panel=new JPanel(new BorderLayout());
			panel.setBorder(new EmptyBorder(4,4,4,4));
			JTextArea labelView=new JTextArea(label[0]);
			// Giving the text area the dialog background makes it read as a label while still
			// wrapping long lines.
			labelView.setBackground(getContentPane().getBackground());
			labelView.setEditable(false);
			labelView.setLineWrap(true);
			labelView.setWrapStyleWord(true);
			panel.add(labelView);
		} else {
			cDefaultAnswer=defaultAnswer;
			int sep=18;       	  
			//label questions
			if (label==null) throw new IllegalArgumentException("No questions."+
				" (label == null)");
			if (defaultAnswer==null)
				throw new IllegalArgumentException("No default answers."+
				" (defaultAnswer == null)");
			if (defaultAnswer.length!=label.length)
				throw new IllegalArgumentException("Not equal number of questions and answers."+
					" (label.length != defaultAnswer.length)");
			// Each row is a label and then a field. A Boolean row has an empty left cell, and its
			// check box carries the question text.
			panel=new JPanel(new GridLayout(label.length,2));
			panel.setBorder(new EmptyBorder(3,3,3,0));
			//add default answers
			cAnswer=new JComponent[label.length];
			for (int i=0;i<label.length;i++){
				if (defaultAnswer[i] instanceof String){
					panel.add(new JLabel(label[i]));
					cAnswer[i]=new JTextField((String)defaultAnswer[i],20);
					panel.add(cAnswer[i]);
				} else if (defaultAnswer[i] instanceof Integer){
					panel.add(new JLabel(label[i]));
					cAnswer[i]=new JTextField(defaultAnswer[i].toString(),20);
					panel.add(cAnswer[i]);
				} else if (defaultAnswer[i] instanceof Boolean){
					cAnswer[i]=new JCheckBox(label[i],
						((Boolean)defaultAnswer[i]).booleanValue());
					panel.add(new JLabel(""));
					panel.add(cAnswer[i]);
					sep=22;
				} else {
					System.err.println("no valid default answer "+i);
				} 
			}
		}
		//create OK and cancel
		JPanel okPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cOKButton=new JButton("OK");
		cOKButton.addActionListener(this);
		okPanel.add(cOKButton);
		cCancelButton=new JButton("Cancel");
		cCancelButton.addActionListener(this);
		okPanel.add(cCancelButton);
		//adjust size
		cConfirmed=false;
		// More than ten questions get a fixed height of 250 and a vertical scroll bar.
		if (label.length>10){
			//scroll
			panel.setPreferredSize(new Dimension(100,panel.getPreferredSize().height));
			JPanel addPanel=new JPanel(new BorderLayout());
			addPanel.add(panel,BorderLayout.NORTH);
			JScrollPane scrollPane=new JScrollPane(addPanel,
     	  		ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
     	  		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);     	     
     	  	getContentPane().add(scrollPane,BorderLayout.CENTER);
     	  	setSize(width,250);
     	} else {
     		getContentPane().add(panel,BorderLayout.NORTH);
     		// The extra 50 pixels leave room for the button row.
     		setSize(width,panel.getPreferredSize().height+50);
     	}
     	//add ok and cancel
     	getContentPane().add(okPanel,BorderLayout.SOUTH);
	}
	
	/**React on OK and Cancel buttons.
	*/
	public void actionPerformed(ActionEvent event){
		Object src=event.getSource();
		// cConfirmed must be set before getAnswer, which returns null unless confirmed. If an
		// Integer field gives null, its text is selected, the dialog stays open and cConfirmed is
		// false again until OK succeeds.
		if (src==cOKButton){
			cConfirmed=true;
			Object[] answer=getAnswer();
			if (answer!=null)
				for (int i=0;i<answer.length;i++)
					if (answer[i]==null){
						cConfirmed=false;
						if (cAnswer[i] instanceof JTextField){
							cAnswer[i].requestFocus();
							((JTextField)cAnswer[i]).selectAll();
						}
						return;
					}
			dispose();
		} else if (src==cCancelButton){
			// Closing through the window frame also leaves cConfirmed false.
			cConfirmed=false;
			dispose();
		} 
	}
	
	/**Answer entered in dialog or null if entered answer is not valid
	(Integer entry with no valid Integer entered).
	*/
	public Object[] getAnswer(){
		if (cConfirmed && cAnswer!=null && cDefaultAnswer!=null){
			Object[] answer=new Object[cAnswer.length];
			for (int i=0;i<cAnswer.length;i++)
				if (cDefaultAnswer[i] instanceof String){
					answer[i]=((JTextField)cAnswer[i]).getText();
				} else if (cDefaultAnswer[i] instanceof Integer){
					// Text that is not a plain int, such as " 12" or a value outside the int
					// range, gives null.
					try {
						answer[i]=new Integer(((JTextField)cAnswer[i]).getText());
					} catch (NumberFormatException e){
						answer[i]=null;
					}
				} else if (cDefaultAnswer[i] instanceof Boolean){
					answer[i]=new Boolean(((JCheckBox)cAnswer[i]).isSelected());
				}
			return answer;
		} else return null;
	}
}
