/*
 * Checks EMNBusSchedule without opening a window: the day listing of -test with its pause at each
 * month's end, the appointments of one term day in each mode and with arrivals, reading a data
 * line from a stream, the round trip of the properties, the header main writes into the log, which
 * period wins when calendars overlap, and the rollover and inclusive ranges of ATime. Every time
 * of day is built on TERM_DAY by at.
 */
package fr.telrenex.spiraclock;

import static org.junit.Assert.*;

import fr.telrenex.utils.file.SaveOutput;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EMNBusScheduleTest
{
	// jeudi 17/12/2026, jour ROSE
	static final ATime TERM_DAY= new ATime( 2026,12,17 );

	static Appointment find( Appointment a[], String text )
	{
		// First appointment whose text matches exactly, or null when none does.
		for( Appointment x : a )if( x.text.equals(text) )return x;
		return null;
	}

	static ATime at( int hours, int minutes, int seconds )
	{
		// Uses year and day of year, so out-of-range hours or minutes roll over through ATime.
		return new ATime( TERM_DAY.year,TERM_DAY.dayOfYear,hours,minutes,seconds );
	}

	static List<String> describe( Appointment a[] )
	{
		List<String> l= new ArrayList<String>();
		// Times are compared as epoch seconds, so two schedules give equal lists only with the
		// same appointments in the same order.
		for( Appointment x : a )l.add( x.text+" "+x.begin.getTime()+" "+x.end.getTime()+" "+x.color );
		return l;
	}

	@Test
	public void testTestOptionPrintsOneLineADayAndWaitsAtEachMonth() throws Exception
	{
		InputStream in= System.in;
		PrintStream out= System.out;
		ByteArrayOutputStream b= new ByteArrayOutputStream();
		// An empty stdin answers the prompt printed at each month's end; both streams are put back
		// in finally, even when main throws.
		System.setIn( new ByteArrayInputStream(new byte[0]) );
		System.setOut( new PrintStream(b,true,"UTF-8") );
		try{ EMNBusSchedule.main( new String[]{ "-test" } ); }
		finally{ System.setIn(in); System.setOut(out); }
		String s= b.toString( "UTF-8" );
		assertTrue( s.startsWith("31/08/2026 -\n01/09/2026 R\n") );
		assertTrue( s.contains("\n05/09/2026 Vert\n06/09/2026 Bleu\n") );
		assertTrue( s.contains("\n21/12/2026 Jaune\n") );
		assertTrue( s.contains("\n25/12/2026 -\n") );
		// A month ends with a blank line, the prompt and another blank line before the first day
		// of the next month.
		assertTrue( s.contains("\n30/09/2026 R\n\n<Appuyez sur entrée>\n\n01/10/2026 R\n") );
		assertTrue( s.endsWith("\n03/07/2027 -\n") );
	}

	@Test
	public void testDayAppointmentsFollowModesAndArrivals()
	{
		EMNBusSchedule s= new EMNBusSchedule( false );
		Appointment a[]= s.getDayAppointments( TERM_DAY );
		Appointment b72= find( a,"Bus 72 - Gachet 08:05" );
		// The 08:05 departure is drawn as the three minutes before it, 08:02 to 08:05.
		assertEquals( at(8,2,0),b72.begin );
		assertEquals( at(8,5,0),b72.end );
		assertNotNull( find(a,"Bus 72 - Gachet 21:40 / Terminus Beaujoire") );
		assertEquals( EMNBusSchedule.c76_regular,find(a,"Bus 76 - Gachet 08:15").color );
		assertNull( find(a,"Bus 22 - Beaujoire 08:40") );
		s.setMode( 0 );
		assertEquals( EMNBusSchedule.c72_regular,find(s.getDayAppointments(TERM_DAY),"Bus 76 - Gachet 08:15").color );
		// mode 3: le 22 de 08:40 recule des 22 minutes du 76 arrivé à 08:37, bloc d'une minute
		s.setMode( 3 );
		a= s.getDayAppointments( TERM_DAY );
		assertEquals( EMNBusSchedule.c76_regular,find(a,"Bus 76 - Gachet 08:15").color );
		// 08:40 minus 22 minutes gives 08:18, and the one-minute block spans 30 seconds on each
		// side, 08:17:30 to 08:18:30.
		assertEquals( at(8,17,30),find(a,"Bus 22 - Beaujoire 08:40").begin );
		assertEquals( at(8,18,30),find(a,"Bus 22 - Beaujoire 08:40").end );
		s.setWithArrivals( true );
		Appointment arr= find( s.getDayAppointments(TERM_DAY),"Bus 72 - Gachet 08:05 / Beaujoire 08:22" );
		assertEquals( at(8,5,0),arr.begin );
		assertEquals( at(8,22,0),arr.end );
		// 25/12/2026 is listed as "-" by -test and has no appointments.
		assertEquals( 0,s.getDayAppointments(new ATime(2026,12,25)).length );
	}

	@Test
	public void testDataLineIsReadFromAStreamWithNothingReadyYet() throws Exception
	{
		// un flux de canal dit n'avoir rien de disponible, comme un flux réseau pas encore arrivé
		InputStream in= Channels.newInputStream( Channels.newChannel(new ByteArrayInputStream("# 72\nDATA 0805 0825\n".getBytes("UTF-8"))) );
		// nextDataLine is private and static, so it is reached by reflection; the comment line is
		// skipped and the DATA prefix dropped.
		Method m= EMNBusSchedule.class.getDeclaredMethod( "nextDataLine",BufferedReader.class );
		m.setAccessible( true );
		assertEquals( "0805 0825",m.invoke(null,new BufferedReader(new InputStreamReader(in,"UTF-8"))) );
	}

	@Test
	public void testPropertiesComeBackAndRelativeLengthsStopAtZero()
	{
		EMNBusSchedule s= new EMNBusSchedule( false );
		s.setMode( 3 );
		s.setWithArrivals( true );
		s.setIntervalProperty( "ARRIVEES 72 FIN",5,false );
		s.setIntervalProperty( "72 LONGUEUR",-10,true );
		s.setIntervalProperty( "72 DEBUT",-10,true );
		// The length has a floor at 0, while the start offset takes negative values, here -13.
		assertEquals( 0,s.offset72_l );
		assertEquals( -13,s.offset72_b );
		EMNBusSchedule t= new EMNBusSchedule( false );
		// The copy must give the same appointments both with and without arrivals, as the two
		// settings build different lists.
		t.setProperties( s.getProperties() );
		assertEquals( describe(s.getDayAppointments(TERM_DAY)),describe(t.getDayAppointments(TERM_DAY)) );
		s.setWithArrivals( false );
		t.setWithArrivals( false );
		assertEquals( describe(s.getDayAppointments(TERM_DAY)),describe(t.getDayAppointments(TERM_DAY)) );
	}

	@Test
	public void testMainWritesItsHeaderIntoTheLog() throws Exception
	{
		File log= new File( "BusClock_err.log" );
		// Temporary settings keep main's window off any real settings file; SaveOutput.stop in
		// finally brings the console back even if main fails.
		SpiraWindowTest.useTemporarySettings();
		try{ EMNBusSchedule.main( new String[0] ); }
		finally{ SaveOutput.stop(); }
		String s= new String( Files.readAllBytes(log.toPath()),"UTF-8" );
		assertTrue( s.startsWith("BusClock v1.2_2005-SpiraClock v1.1f log file") );
		assertTrue( s.contains(System.getProperty("java.vm.name")+" version ") );
		// Windows opened by main are disposed before the log is deleted.
		for( Window w : Window.getWindows() )w.dispose();
		log.delete();
	}

	@Test
	public void testPeriodPrecedences()
	{
		// table VERT dans les vacances JAUNE, dimanche dans les vacances, table BLEU un jeudi
		assertEquals( EMNBusSchedule.JOUR_VERT,EMNBusSchedule.getPeriod(new ATime(2026,12,24)) );
		assertEquals( EMNBusSchedule.JOUR_BLEU,EMNBusSchedule.getPeriod(new ATime(2026,12,20)) );
		assertEquals( EMNBusSchedule.JOUR_BLEU,EMNBusSchedule.getPeriod(new ATime(2027,5,6)) );
		// VIDE l'emporte sur le samedi
		assertEquals( EMNBusSchedule.JOUR_VIDE,EMNBusSchedule.getPeriod(new ATime(2027,5,1)) );
		// l'heure ne compte pas: le dernier jour ROSE l'est jusqu'à minuit
		ATime last= new ATime( 2027,7,2 );
		assertEquals( EMNBusSchedule.JOUR_ROSE,EMNBusSchedule.getPeriod(new ATime(last.year,last.dayOfYear,23,59,59)) );
	}

	@Test
	public void testTimeRollsOverAndRangesIncludeTheirEnds()
	{
		ATime t= new ATime( 2027,1,0,-3,0 );
		// Minute -3 of day 1 of 2027 rolls back to 23:57 on day 365 of 2026.
		assertEquals( new ATime(2026,365,23,57,0),t );
		assertEquals( "31/12/2026",t.getDateString() );
		// 23:60:30 rolls forward to 00:00:30 of the next year.
		assertEquals( "01/01/2027",new ATime(2026,365,23,60,30).getDateString() );
		ATime d= new ATime( 2026,12,17 );
		// Both ends count, while a whole day before or after falls outside.
		assertTrue( d.isBetween(d,d) );
		assertFalse( d.add(1).isBetween(d,d) );
		assertFalse( d.add(-1).isBetween(d,d) );
	}
}
