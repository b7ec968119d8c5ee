package fr.telrenex.spiraclock;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/**
 * Date et heure locales. Les champs sont publics et modifiables: chaque méthode repart d'eux.
 */
public class ATime
{
	public int year,dayOfYear,hours,minutes,seconds;

	public ATime( ATime t )
	{
		this( t.year,t.dayOfYear,t.hours,t.minutes,t.seconds );
	}

	// les valeurs hors bornes (minutes négatives, 25 heures...) débordent sur l'heure ou le jour voisin
	public ATime( int year, int dayOfYear, int hours, int minutes, int seconds )
	{
		this( toLocal(year,dayOfYear,hours,minutes,seconds) );
	}

	// mois de 1 à 12
	public ATime( int year, int month, int day )
	{
		this( LocalDate.of(year,month,day).atStartOfDay() );
	}

	private ATime( LocalDateTime t )
	{
		year=t.getYear();
		dayOfYear=t.getDayOfYear();
		hours=t.getHour();
		minutes=t.getMinute();
		seconds=t.getSecond();
	}

	public static ATime now()
	{
		return new ATime( LocalDateTime.now() );
	}

	private static LocalDateTime toLocal( int year, int dayOfYear, int hours, int minutes, int seconds )
	{
		return LocalDate.ofYearDay(year,1).atStartOfDay().plusDays(dayOfYear-1L)
			.plusHours(hours).plusMinutes(minutes).plusSeconds(seconds);
	}

	private LocalDateTime toLocal()
	{
		return toLocal( year,dayOfYear,hours,minutes,seconds );
	}

	// secondes depuis le 1/1/1970 à 0h, en heure locale
	public long getTime()
	{
		return toLocal().toEpochSecond( ZoneOffset.UTC );
	}

	// numéroté comme Calendar: 1 dimanche ... 7 samedi
	public int getDayOfWeek()
	{
		return toLocal().getDayOfWeek().getValue()%7+1;
	}

	public int getMonth()
	{
		return toLocal().getMonthValue();
	}

	// bornes comprises
	public boolean isBetween( ATime a, ATime b )
	{
		return a.getTime()<=getTime() && getTime()<=b.getTime();
	}

	public ATime add( int days )
	{
		return new ATime( year,dayOfYear+days,hours,minutes,seconds );
	}

	public String getDateString()
	{
		LocalDateTime t= toLocal();
		return String.format( "%02d/%02d/%d",t.getDayOfMonth(),t.getMonthValue(),t.getYear() );
	}

	public boolean equals( Object o )
	{
		return o instanceof ATime && ((ATime)o).getTime()==getTime();
	}

	public int hashCode()
	{
		return Long.hashCode( getTime() );
	}
}
