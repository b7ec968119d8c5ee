package fr.telrenex.spiraclock;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Choix des lignes montrées: un bouton par mode de EMNBusSchedule.getDayAppointments.
 */
public class EMNBusModePanel extends JPanel
{
	static final String LABELS[]={ "Lignes 72 et 76","Bus simple: le 76 à part",
		"Lignes 72 et 76, avec le 22","Le 76 à part, avec le 22" };
	JRadioButton buttons[]= new JRadioButton[LABELS.length];

	// b vaut false dans le dialogue Lignes, son seul appelant
	public EMNBusModePanel( final EMNBusSchedule s, boolean b )
	{
		setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );
		ButtonGroup group= new ButtonGroup();
		for( int i=0;i<LABELS.length;i++ )
		{
			final int m=i;
			add( buttons[i]= new JRadioButton(LABELS[i]) );
			group.add( buttons[i] );
			buttons[i].addActionListener( e -> s.setMode(m) );
		}
		select( s.mode );
	}

	// montre le mode m sans rappeler setMode
	public void select( int m )
	{
		buttons[m].setSelected( true );
	}
}
