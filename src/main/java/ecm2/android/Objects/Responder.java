package ecm2.android.Objects;

public class Responder
{
    private String dest, first, last, station;

    public Responder(String f, String l, String d, String s)
    {
        first = f;
        last = l;
        dest = d;
        station = s;
    }

    public String getFirst()
    {
        return first;
    }

    public String getLast()
    {
        return last;
    }

    public String getDestination()
    {
        return dest;
    }

    public String getStation()
    {
        return station;
    }
}
