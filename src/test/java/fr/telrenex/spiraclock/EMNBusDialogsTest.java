/*
 * Opens the Lignes and Intervalles dialogs through the schedule's own action handler, on a window
 * from SpiraWindowTest.open whose clock is held at 07:50 on the test day. Settings go to an unused
 * temporary path, and after each test the test clock is reset and every window disposed. The tests
 * check that mode 3 adds the bus 22, that interval buttons shift sectors and keep lengths at zero,
 * that the arrivals tab and check box follow each other, and the embedded schedule's menu.
 */
package fr.telrenex.spiraclock;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Les dialogues Lignes et Intervalles, ouverts comme le menu de la fenêtre les ouvre.
public class EMNBusDialogsTest
{
	EMNBusSchedule s= new EMNBusSchedule( false );
	SpiraWindow w;

	@BeforeClass
	public static void settings() throws Exception
	{
		SpiraWindowTest.useTemporarySettings();
	}

	@After
	public void close()
	{
		new SpiraWindowTest().close();
	}

	void choose( String item ) throws Exception
	{
		w= SpiraWindowTest.open( s );
		// The command string of the event is the menu text, which the handler receives as a menu
		// click would send it.
		s.actionPerformed( new ActionEvent(new JMenuItem(item),ActionEvent.ACTION_PERFORMED,item) );
	}

	// bouton "-" ou "+" du champ i
	JButton button( int i, String label )
	{
		// Tab i/4 holds field i; its row starts at component 4*(i%4), as label, field, "-", "+".
		// For example, field 5 is on tab 1, row 1, and its "+" is component 7.
		JPanel p= (JPanel)s.intervalpanel.getComponentAt( i/4 );
		return (JButton)p.getComponent( 4*(i%4)+(label.equals("-") ? 2 : 3) );
	}

	@Test
	public void testLignesChoosingMode3BringsTheBus22() throws Exception
	{
		choose( "Lignes..." );
		assertTrue( s.modedialog.isVisible() );
		assertTrue( s.modepanel.buttons[1].isSelected() );
		assertEquals( -1,SpiraWindowTest.index(w,"Bus 22 - Beaujoire 08:40") );
		s.modepanel.buttons[3].doClick();
		assertEquals( 3,s.mode );
		assertTrue( SpiraWindowTest.index(w,"Bus 22 - Beaujoire 08:40")>=0 );
	}

	@Test
	public void testIntervallesMoveTheSectorsAndLengthsStopAtZero() throws Exception
	{
		choose( "Intervalles..." );
		assertTrue( s.intervaldialog.isVisible() );
		int start= w.spiral.sectorStarts[SpiraWindowTest.index(w,"Bus 72 - Gachet 08:05")];
		button( 0,"+" ).doClick();
		// One step on field 0 moves the bus 72 sector by 60 angle units, that is one minute, since
		// one unit is one second.
		assertEquals( start+60,w.spiral.sectorStarts[SpiraWindowTest.index(w,"Bus 72 - Gachet 08:05")] );
		// After four steps down the test expects the length to rest at 0, both in the field and in
		// offset72_l.
		for( int i=0;i<4;i++ )button( 1,"-" ).doClick();
		assertEquals( "0",s.intervalpanel.fields[1].getText() );
		assertEquals( 0,s.offset72_l );
	}

	@Test
	public void testAvecArriveesTabAndCheckBoxFollowEachOther() throws Exception
	{
		choose( "Intervalles..." );
		s.intervalpanel.setSelectedIndex( 1 );
		assertTrue( s.withArrivalsItem.getState() );
		assertTrue( SpiraWindowTest.index(w,"Bus 72 - Gachet 08:05 / Beaujoire 08:22")>=0 );
		s.withArrivalsItem.doClick();
		assertFalse( s.withArrivals );
		// Unticking the check box must bring the panel back to tab 0.
		assertEquals( 0,s.intervalpanel.getSelectedIndex() );
	}

	@Test
	public void testEmbeddedScheduleHasNoLignesAndKeepsItsPanelInStep()
	{
		EMNBusSchedule e= new EMNBusSchedule( true );
		JPopupMenu p= new JPopupMenu();
		e.installPopupCommands( p );
		assertEquals( Arrays.asList("Avec arrivées","Intervalles..."),SpiraWindowTest.texts(p.getComponents()) );
		EMNBusModePanel m= new EMNBusModePanel( e,false );
		e.setModePanel( m );
		e.setMode( 2 );
		assertTrue( m.buttons[2].isSelected() );
	}
}
