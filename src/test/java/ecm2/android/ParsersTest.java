/*
 * Each test builds a complete SOAP reply around a payload, hands it to one response parser and
 * checks the model objects that come back. The parsers covered are permissions, messages, address,
 * emergency notes, calendar items, special messages, responders, availability and hydrants. Server
 * timestamps are compared with epoch millis from newYork, so the expected values hold only if the
 * parsers read them as New York wall-clock times. Further tests cover empty payloads, indented
 * XML, a non-English default locale and a location string that ends in a comma. The one piece of
 * shared state is the JVM default locale, which a single test changes and then restores.
 */
package ecm2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import ecm2.android.API.ECM2APIResult;
import ecm2.android.Models.CalendarEvent;
import ecm2.android.Models.Department;
import ecm2.android.Models.Distribution;
import ecm2.android.Models.EmergencyNote;
import ecm2.android.Models.Hydrant;
import ecm2.android.Models.Incident;
import ecm2.android.Models.Person;
import ecm2.android.Models.Responder;
import ecm2.android.Models.Station;
import ecm2.android.Parsers.AddressParser;
import ecm2.android.Parsers.AvailabilityParser;
import ecm2.android.Parsers.CalendarParser;
import ecm2.android.Parsers.DirectMessageParser;
import ecm2.android.Parsers.EmergencyNoteParser;
import ecm2.android.Parsers.HydrantParser;
import ecm2.android.Parsers.IncidentResponderParser;
import ecm2.android.Parsers.MessageParser;
import ecm2.android.Parsers.PermissionParser;
import ecm2.android.Values.GeographyType;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on whole SOAP replies, as the web-service provider hands them the raw reply text. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * The action name is used twice, as the Response element and as the Result element, and the
     * payload sits inside the Result element. For example, reply("iGetAddress",
     * "<string>OK</string>") places the string inside iGetAddressResult.
     */
    private static String reply(String action, String payload) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + action + "Response xmlns=\"http://tempuri.org/\"><" + action + "Result>" + payload
                + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * Turns a wall-clock time in America/New_York into epoch millis, with the month counted from
     * 1. Daylight time is applied by the zone rules: 2021-03-14 17:05 falls after that day's
     * switch, so it resolves at UTC-4 to 21:05 UTC.
     */
    private static long newYork(int year, int month, int day, int hour, int minute) {
        return LocalDateTime.of(year, month, day, hour, minute).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli();
    }

    @Test
    public void permissionsGiveDepartmentsWithTheirStationsAndLists() {
        // The payload mixes three entries: an ST permission with two stations, an unknown XX type,
        // and a DL list that points back at department 12 through STID. The test expects one
        // department and one distribution, so the XX entry must produce neither.
        ECM2APIResult.Permissions result = new PermissionParser().parse(reply("iGetPermissions2",
                "<Permissions><Permission Type=\"ST\" ID=\"12\" Name=\"Station 12\" Mode=\"CM\" OD=\"1\" UEID=\"345\""
                        + " Deptlat=\"40.1\" Deptlng=\"-75.2\" pinCode=\"0001\"><Station ID=\"3\" Name=\"Main\" Code=\"S3\""
                        + " lat=\"40.1\" lng=\"-75.2\" default=\"true\"/><Station ID=\"4\" Name=\"North\" default=\"false\"/>"
                        + "</Permission><Permission Type=\"XX\" ID=\"1\"/>"
                        + "<Permission Type=\"DL\" ID=\"77\" Name=\"Officers\" Mode=\"RW\" STID=\"12\"/></Permissions>"));

        Department department = result.getDepartments().get(0);
        assertEquals(1, result.getDepartments().size());
        assertEquals(12L, department.getId());
        assertEquals("Station 12", department.getName());
        assertEquals(345L, department.getUeid());
        // The pinCode attribute is expected as the department's group and is kept as text, so the
        // leading zeros of "0001" survive.
        assertEquals("0001", department.getGroup());
        List<Station> stations = result.getStations();
        // Both stations take department id 12 from their enclosing Permission, and the default
        // attribute is read as a boolean. The second station has no coordinates and is still
        // listed, in document order.
        assertEquals(List.of("3 Main 12 true", "4 North 12 false"), stations.stream()
                .map(s -> s.getId() + " " + s.getName() + " " + s.getDepartmentID() + " " + s.isDefault())
                .collect(Collectors.toList()));
        assertEquals(new LatLng(40.1, -75.2), new LatLng(stations.get(0).getLatitude(), stations.get(0).getLongitude()));
        assertEquals(1, result.getDistributions().size());
        assertEquals(77L, result.getDistributions().get(0).getId());
        assertEquals("Officers", result.getDistributions().get(0).getName());
        assertEquals(12L, result.getDistributions().get(0).getDepartmentID());
    }

    @Test
    public void messagesGiveIncidentsAndDistributionMessages() {
        // The expected results skip the XX message, turn the ST message into an incident and turn
        // the DL message into a distribution.
        ECM2APIResult.Messages result = new MessageParser().parse(reply("iRetrieveMsgs2",
                "<Messages><Msg Type=\"ST\" MsgID=\"1001\" ID=\"12\" Name=\"Station 12\" TOC=\"03/14/2021 17:05:00\""
                        + " Loc=\"123 Main St\">FIRE</Msg><Msg Type=\"XX\" MsgID=\"1\"/><Msg Type=\"DL\" MsgID=\"2001\" ID=\"77\""
                        + " STID=\"12\" TOC=\"03/14/2021 17:06:00\" SenderName=\"Ann Lee\" SenderEmail=\"a@x.org\""
                        + " Subject=\"Drill\">At 7</Msg></Messages>"));

        // Incident equality covers every field. The reply carries no coordinates, so latitude and
        // longitude are expected as 0.0. TOC uses a 24-hour clock with no AM/PM marker.
        assertEquals(List.of(new Incident(1001, 12, "Station 12", newYork(2021, 3, 14, 17, 5), "FIRE", "123 Main St", 0.0, 0.0)),
                result.getIncidents());
        Distribution distribution = result.getDistributions().get(0);
        assertEquals(1, result.getDistributions().size());
        assertEquals(2001L, distribution.getId());
        // The Msg ID attribute (77) becomes the distribution list id, while MsgID (2001) becomes
        // the distribution's own id.
        assertEquals(77L, distribution.getDistributionListID());
        assertEquals(12, distribution.getDepartmentID());
        assertEquals(newYork(2021, 3, 14, 17, 6), distribution.getCreatedDate().getTime());
        assertEquals("Ann Lee|a@x.org|Drill|At 7", distribution.getSenderName() + "|" + distribution.getSenderEmail()
                + "|" + distribution.getSubject() + "|" + distribution.getBody());
    }

    @Test
    public void addressIsTheThirdAndFourthString() {
        // The payload has four strings: a status, a formatted address, then latitude and
        // longitude. Only the third and fourth strings form the LatLng, in that order.
        assertEquals(new LatLng(40.123, -75.456), new AddressParser().parse(reply("iGetAddress",
                "<string>OK</string><string>123 Main St, Town</string><string>40.123</string><string>-75.456</string>")));
    }

    @Test
    public void emergencyNotesGiveNotesWithTheirPointsAndDeletions() {
        // These dates use a 12-hour clock with AM/PM, unlike the TOC format in messages. The
        // Location pairs, like the CenterPoint, list longitude before latitude.
        ECM2APIResult.EmergencyNotes result = new EmergencyNoteParser().parse(reply("iGetEMGNotes",
                "<RespData><EMGNote EMNID=\"5\" CDID=\"12\" CompanyName=\"Station 12\" Name=\"Road closed\""
                        + " CenterPoint=\"POINT (-75.1 40.2)\" LocationType=\"LINESTRING\" Location=\"-75.1 40.2, -75.2 40.3\""
                        + " IncStartDate=\"03/14/2021 05:05:00 PM\" IncTTL=\"12/31/2030 11:59:00 PM\""
                        + " Updated=\"03/14/2021 05:05:00 PM\"/><Delete EMNID=\"4\"/></RespData>"));

        EmergencyNote note = result.getEmergencyNotes().get(0);
        assertEquals(1, result.getEmergencyNotes().size());
        assertEquals(5L, note.getId());
        assertEquals(12, note.getDepartmentID());
        assertEquals("Road closed", note.getName());
        // The LINESTRING location type is expected to map to GeographyType.Line.
        assertEquals(GeographyType.Line, note.getGeographyType());
        assertEquals(new LatLng(40.2, -75.1), note.getCenter());
        // Location pairs are split on commas and each "lng lat" pair is swapped into a LatLng. So
        // "-75.1 40.2" becomes (40.2, -75.1), and the order of the pairs is kept.
        assertEquals(List.of(new LatLng(40.2, -75.1), new LatLng(40.3, -75.2)), note.getCoordinates());
        assertEquals(newYork(2021, 3, 14, 17, 5), note.getStartDate().getTime());
        // IncTTL gives the end date, and "11:59:00 PM" reads as 23:59.
        assertEquals(newYork(2030, 12, 31, 23, 59), note.getEndDate().getTime());
        // A Delete element carries only an EMNID and is reported in a separate list of ids, not as
        // a note.
        assertEquals(List.of(4L), result.getDeletedIDs());
    }

    @Test
    public void calendarGivesItsItems() {
        ECM2APIResult.Calendar result = new CalendarParser().parse(reply("iGetCalItems",
                "<RespData><UnitCalItem ECM2ID=\"900\" CDID=\"12\" Company=\"Station 12\" Subject=\"Drill\""
                        + " Start=\"03/20/2030 07:00:00 PM\" End=\"03/20/2030 09:00:00 PM\" Updated=\"03/14/2021 05:05:00 PM\"/></RespData>"));

        CalendarEvent event = result.getCalendarEvents().get(0);
        assertEquals(1, result.getCalendarEvents().size());
        assertEquals(900L, event.getId());
        assertEquals(12, event.getDepartmentID());
        assertEquals("Station 12|Drill", event.getDepartmentName() + "|" + event.getSubject());
        // The PM suffix adds twelve hours, so "07:00:00 PM" becomes 19:00 New York time on the
        // same day.
        assertEquals(newYork(2030, 3, 20, 19, 0), event.getStartDate().getTime());
        assertEquals(newYork(2030, 3, 20, 21, 0), event.getEndDate().getTime());
    }

    @Test
    public void specialMessageIsTheSecondOfThreeStringsAfterOk() {
        // The payload has three strings: the status "OK", the message text, then the incident id.
        // The incident id is kept as a string.
        ECM2APIResult.DirectMessages result = new DirectMessageParser().parse(reply("iGetSpecialMessage",
                "<string>OK</string><string>Meeting at 7</string><string>1001</string>"));

        assertEquals(1, result.getDirectMessages().size());
        assertEquals("Meeting at 7", result.getDirectMessages().get(0).getMessage());
        assertEquals("1001", result.getDirectMessages().get(0).getIncidentId());
    }

    @Test
    public void respondersAreSortedByTheirActionCode() {
        // Each responder goes into one group by ActionCode: 0 is declined, 1 is station and 2 is
        // scene. Bob Ray has no StationCode, so his station id is expected to be 0.
        ECM2APIResult.IncidentResponders result = new IncidentResponderParser().parse(reply("bGetResponders",
                "<Responder FName=\"Ann\" LName=\"Lee\" ActionCode=\"1\" StationCode=\"3\"/>"
                        + "<Responder FName=\"Bob\" LName=\"Ray\" ActionCode=\"2\"/>"
                        + "<Responder FName=\"Cy\" LName=\"Ott\" ActionCode=\"0\" StationCode=\"4\"/>"));

        assertEquals(List.of("Cy Ott 4"), names(result.getDeclined()));
        assertEquals(List.of("Ann Lee 3"), names(result.getStation()));
        assertEquals(List.of("Bob Ray 0"), names(result.getScene()));
    }

    /**
     * Joins first name, last name and station id so that one list comparison checks all three
     * fields and their order.
     */
    private static List<String> names(List<Responder> responders) {
        return responders.stream().map(r -> r.getFirstName() + " " + r.getLastName() + " " + r.getStationID())
                .collect(Collectors.toList());
    }

    @Test
    public void availabilitySplitsChiefsFromMembersByLastName() {
        // Several cases sit in one reply: isChief is compared without regard to case, so "TRUE"
        // counts, and a missing isChief counts as a member. Each group comes back sorted by last
        // name, so Adams precedes Ortiz and Cole precedes Lee even though the document order
        // differs.
        ECM2APIResult.Availability result = new AvailabilityParser().parse(reply("iWhoIsAvailable",
                "<AvailGuy FName=\"Ann\" LName=\"Lee\" isChief=\"true\"/><AvailGuy FName=\"Sam\" LName=\"Ortiz\" isChief=\"false\"/>"
                        + "<AvailGuy FName=\"Dana\" LName=\"Adams\"/><AvailGuy FName=\"Al\" LName=\"Cole\" isChief=\"TRUE\"/>"));

        assertEquals(List.of("Dana Adams", "Sam Ortiz"), people(result.getMembers()));
        assertEquals(List.of("Al Cole", "Ann Lee"), people(result.getChiefs()));
    }

    private static List<String> people(List<Person> people) {
        return people.stream().map(p -> p.getFirstName() + " " + p.getLastName()).collect(Collectors.toList());
    }

    @Test
    public void hydrantsGiveTheirLocationFromLongitudeThenLatitude() {
        // Location "-75.2 40.1" is longitude then latitude, so hydLoc is expected as (40.1,
        // -75.2). The hydrant fields are public and are read directly below.
        ECM2APIResult.Hydrants result = new HydrantParser().parse(reply("iGetHydrants2",
                "<RespData><Hydrant Id=\"55\" dept_id=\"12\" dept_Name=\"Station 12\" Location=\"-75.2 40.1\" Name=\"H-55\""
                        + " Pressure=\"60\" Color=\"green\" Updated=\"03/14/2021 05:05:00 PM\"/></RespData>"));

        Hydrant hydrant = result.getHydrants().get(0);
        assertEquals(1, result.getHydrants().size());
        assertEquals("55|12|Station 12|H-55|60|green", hydrant.hydId + "|" + hydrant.deptId + "|" + hydrant.stationName
                + "|" + hydrant.hydName + "|" + hydrant.hydPress + "|" + hydrant.hydColor);
        assertEquals(new LatLng(40.1, -75.2), hydrant.hydLoc);
    }

    @Test
    public void emptyRepliesGiveNothing() {
        // For an empty container every parser returns empty lists, not null. The address parser is
        // the exception and returns null when no strings are present.
        ECM2APIResult.Permissions permissions = new PermissionParser().parse(reply("iGetPermissions2", "<Permissions/>"));
        assertTrue(permissions.getDepartments().isEmpty() && permissions.getStations().isEmpty()
                && permissions.getDistributions().isEmpty());
        ECM2APIResult.Messages messages = new MessageParser().parse(reply("iRetrieveMsgs2", "<Messages/>"));
        assertTrue(messages.getIncidents().isEmpty() && messages.getDistributions().isEmpty());
        assertNull(new AddressParser().parse(reply("iGetAddress", "<RespData/>")));
        ECM2APIResult.EmergencyNotes notes = new EmergencyNoteParser().parse(reply("iGetEMGNotes", "<RespData/>"));
        assertTrue(notes.getEmergencyNotes().isEmpty() && notes.getDeletedIDs().isEmpty());
        assertTrue(new CalendarParser().parse(reply("iGetCalItems", "<RespData/>")).getCalendarEvents().isEmpty());
        // Direct messages, responders and availability have their items directly inside the Result
        // element with no container, so their empty case is an empty payload.
        assertTrue(new DirectMessageParser().parse(reply("iGetSpecialMessage", "")).getDirectMessages().isEmpty());
        ECM2APIResult.IncidentResponders responders = new IncidentResponderParser().parse(reply("bGetResponders", ""));
        assertTrue(responders.getDeclined().isEmpty() && responders.getStation().isEmpty() && responders.getScene().isEmpty());
        ECM2APIResult.Availability availability = new AvailabilityParser().parse(reply("iWhoIsAvailable", ""));
        assertTrue(availability.getMembers().isEmpty() && availability.getChiefs().isEmpty());
        assertTrue(new HydrantParser().parse(reply("iGetHydrants2", "<RespData/>")).getHydrants().isEmpty());
    }

    @Test
    public void permissionsMayBeIndented() {
        // The whitespace text nodes between elements must not be taken for stations; only the
        // single Station, id 3, is expected.
        ECM2APIResult.Permissions result = new PermissionParser().parse(reply("iGetPermissions2",
                "<Permissions>\n  <Permission Type=\"ST\" ID=\"12\" OD=\"1\" UEID=\"345\">\n    <Station ID=\"3\" Name=\"Main\"/>\n"
                        + "  </Permission>\n</Permissions>"));
        assertEquals(List.of(3L), result.getStations().stream().map(Station::getId).collect(Collectors.toList()));
    }

    @Test
    public void serverDatesReadTheSameInAnotherDeviceLanguage() {
        // Keeps the device locale so the finally block can put it back.
        Locale device = Locale.getDefault();
        // The Korean locale uses AM/PM markers other than "AM" and "PM". Both parsers are
        // therefore expected to read the server's "PM" independently of the device default.
        Locale.setDefault(Locale.KOREA);
        try {
            EmergencyNote note = new EmergencyNoteParser().parse(reply("iGetEMGNotes", "<RespData><EMGNote EMNID=\"5\" CDID=\"12\""
                    + " CenterPoint=\"POINT (-75.1 40.2)\" LocationType=\"POINT\" Location=\"-75.1 40.2\" IncStartDate=\"03/14/2021 05:05:00 PM\""
                    + " IncTTL=\"12/31/2030 11:59:00 PM\" Updated=\"03/14/2021 05:05:00 PM\"/></RespData>")).getEmergencyNotes().get(0);
            assertEquals(newYork(2021, 3, 14, 17, 5), note.getStartDate().getTime());
            assertEquals(newYork(2030, 3, 20, 19, 0), new CalendarParser().parse(reply("iGetCalItems", "<RespData><UnitCalItem ECM2ID=\"900\""
                    + " CDID=\"12\" Start=\"03/20/2030 07:00:00 PM\" End=\"03/20/2030 09:00:00 PM\" Updated=\"03/14/2021 05:05:00 PM\"/>"
                    + "</RespData>")).getCalendarEvents().get(0).getStartDate().getTime());
        } finally {
            // Restoring in finally keeps a failed assertion from leaving later tests in the Korean
            // locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void locationEndingInItsCommaIsNoCoordinatePair() {
        // A trailing comma with nothing after it is expected to yield no coordinate pair: null
        // from getLongLat and false from isLocationLongLat.
        assertNull(Utilities.getLongLat("40.1,"));
        assertEquals(false, Utilities.isLocationLongLat("40.1,"));
    }
}
