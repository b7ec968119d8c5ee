/*
 * Shows the first eight keys of EMNBusSchedule.prop as two tabs of four rows, each with a label, a
 * read-only field filled once from getProperties, and "-" and "+" buttons that step the property
 * by one, empty the schedule's cache and redraw its window. Picking tab 1 turns arrivals on and
 * tab 0 turns them off; setField writes a value into field i.
 */
package fr.telrenex.spiraclock;

import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Intervalles des secteurs, en minutes. L'onglet 0 règle les bus sans arrivées (champs 0 à 3),
 * l'onglet 1 avec arrivées (champs 4 à 7), dans l'ordre des clés de setIntervalProperty.
 */
public class EMNBusIntervalPanel extends JTabbedPane
{
	JTextField fields[]= new JTextField[EMNBusSchedule.prop.length];

	public EMNBusIntervalPanel( final EMNBusSchedule s )
	{
		Hashtable h= s.getProperties();
		for( int tab=0;tab<2;tab++ )
		{
			// Four columns make one row: label, field, "-" and "+".
			JPanel p= new JPanel( new GridLayout(4,4) );
			for( int i=4*tab;i<4*tab+4;i++ )
			{
				final String key= EMNBusSchedule.prop[i];
				p.add( new JLabel(key) );
				p.add( fields[i]= new JTextField(h.get(key).toString(),3) );
				fields[i].setEditable( false );
				for( final int d : new int[]{ -1,1 } )
				{
					JButton b= new JButton( d<0 ? "-" : "+" );
					b.addActionListener( e ->
						{
							s.setIntervalProperty( key,d,true );
							// The cache is emptied after the change so that updateView rebuilds
							// each day's appointments with the new value instead of reusing the
							// old arrays.
							s.clearCache();
							s.updateView();
						} );
					p.add( b );
				}
			}
			addTab( tab==0 ? "Sans arrivées" : "Avec arrivées",p );
		}
		// Done before the listener is added, so the first selection does not call setWithArrivals.
		setSelectedIndex( s.withArrivals ? 1 : 0 );
		addChangeListener( e -> s.setWithArrivals(getSelectedIndex()==1) );
	}

	public void setField( int i, int v )
	{
		fields[i].setText( ""+v );
	}
}
