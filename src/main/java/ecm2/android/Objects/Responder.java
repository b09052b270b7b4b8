/*
 * Immutable holder for a responder's first and last name, destination and station. All four are
 * set once in the constructor and only read through getters.
 */
package ecm2.android.Objects;

public class Responder
{
    private String dest, first, last, station;

    public Responder(String first, String last, String dest, String station)
    {
        this.first = first;
        this.last = last;
        this.dest = dest;
        this.station = station;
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
