/*
 * Drives the console Server by feeding scripted lines through standard input, captures everything
 * players are sent from standard output, and checks it with substring and count helpers plus the
 * away.txt properties file. Before each test, freshFiles deletes away.txt and restores
 * msgMe.properties from the project directory. Each run call builds a new etc instance through
 * Server.main, so separate calls share only files on disk; the restart test depends on this.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Types lines into the console server, which loads msgMe as the host does, and reads what the players were sent. */
class msgMeTest {
    @BeforeEach
    void freshFiles() throws Exception {
        // surefire runs the tests in target/run
        Files.deleteIfExists(Path.of("away.txt"));
        // Relies on the basedir system property naming the project root, where the template file
        // lives. REPLACE_EXISTING overwrites the working copy, so every test begins from the same
        // settings.
        Files.copy(Path.of(System.getProperty("basedir"), "msgMe.properties"), Path.of("msgMe.properties"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    static String run(String... lines) throws Exception {
        // The original streams are kept so that the finally block can put them back for the next
        // test.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Lines are joined with "\n" and the last one has no trailing newline, but readLine still
        // returns it. Server.main loops until this stream ends, so run returns only after every
        // line has been handled.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        // Auto-flush with UTF-8 keeps the § colour codes intact in the captured text.
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            // Server.main catches a RuntimeException on any line and logs it, then goes on to the
            // following lines, so a failing command shows up as missing output.
            Server.main(new String[0]);
        } finally {
            // Restored in finally so that an IOException from main cannot leave the other tests
            // reading this stream.
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString(UTF_8);
    }

    /** The lines were printed one after another. */
    static void assertSent(String printed, String... lines) {
        // contains lets the first wanted line match the end of a longer printed line. Each later
        // line must match a whole printed line, directly after the previous one.
        String wanted = String.join("\n", lines) + "\n";
        assertTrue(printed.contains(wanted), () -> "wanted:\n" + wanted + "printed:\n" + printed);
    }

    static int count(String printed, String text) {
        // The text is a regular expression. A limit of -1 keeps trailing empty pieces, so a match
        // at the very end still counts: "a x b x" split on "x" gives three pieces, which is a
        // count of 2.
        return printed.split(text, -1).length - 1;
    }

    static String away(String key) throws Exception {
        // Re-reads away.txt from disk after run has finished. A missing key yields "".
        return new PropertiesFile("away.txt").getString(key);
    }

    @Test
    void startUpKeepsTheHelpEntryAndReadsTheJoinText() throws Exception {
        String printed = run("join Bob", "Bob /help");
        assertSent(printed, "[Bob] §9Welcome to the server!", "[Bob] §7Type §9/msg§7 for the messaging commands.");
        assertSent(printed, "[Bob] /msg - msgMe extended messaging system.");
    }

    @Test
    void loginPlaysJoinTextAndWhoListAddsNewPlayersAndCountsMessages() throws Exception {
        // Bob has quit, but the prefix "bo" must still find him through the list of all players,
        // so the message is stored for his second login.
        String printed = run("join Al", "join Bob", "quit Bob", "Al /pm bo hi", "join Bob");
        assertSent(printed, "[Bob] §7Type §9/msg§7 for the messaging commands.",
                "[Bob] §9 [§7msgMe§9] List of online players:", "[Bob] §f Al §7/§f Bob §7/",
                "[Al]  [msgMe] added Bob to list of all players.");
        // Al and Bob are each told once, at Bob's first join. Rejoining announces nothing.
        assertEquals(2, count(printed, "added Bob"), "announced to both at the first login only");
        // The stored list starts with ", " before the first name.
        assertEquals(", Al, Bob", away("allPlayers"));
        assertSent(printed, "[Bob] §9 [§7msgMe§9] you received§7 1§9 message(s) while you were away.",
                "[Bob] §9 [§7msgMe§9] type §7 /playback§9 to review them.");
    }

    @Test
    void quitSavesStoredMessagesAndDropsAfk() throws Exception {
        // The second message is sent after Bob rejoins. Because the stored value stays the same,
        // this shows Bob is no longer afk.
        String printed = run("join Al", "join Bob", "Bob /afk", "Al /pm bob hi", "quit Bob", "join Bob", "Al /pm bob again");
        assertEquals("null //  §fAl§7: hi ", away("Bob"));
        assertEquals(1, count(printed, "is afk"), "not afk after coming back");
    }

    @Test
    void msgShowsUsageWithTheReplayLineForAdminsOnly() throws Exception {
        // Both /msgme and /m bring up the usage text.
        String printed = run("join Al admins", "join Bob", "Bob /msgme", "Al /m");
        assertSent(printed, "[Bob] §7 /motd - play message of the day", "[Al] §9 msgMe extended private messaging system usage:");
        // Only admin Al gets the /l line.
        assertSent(printed, "[Al] §7 /motd - play message of the day", "[Al] §7 /l - repeat last command");
    }

    @Test
    void whoListsThreePlayersALine() throws Exception {
        // With four players the list breaks after three names, so D goes on a line of its own.
        String printed = run("join A", "join B", "join C", "join D", "A /who");
        assertSent(printed, "[A] §9 [§7msgMe§9] List of online players:", "[A] §f A §7/§f B §7/§f C", "[A] §f D §7/");
    }

    @Test
    void whoMarksEveryAfkPlayer() throws Exception {
        String printed = run("join A", "join B", "join C", "C /afk", "A /who");
        assertSent(printed, "[A] §9 [§7msgMe§9] List of online players:", "[A] §f A §7/§f B §7/§f C§9(§7afk§9)");
    }

    @Test
    void motdReplaysTheJoinText() throws Exception {
        String printed = run("join Bob", "Bob /motd");
        // /motd replays the whole login text, who list included, so each phrase appears twice.
        assertEquals(2, count(printed, "Welcome to the server!"), "once at login, once for /motd");
        assertEquals(2, count(printed, "List of online players:"));
    }

    @Test
    void afkAndAwayBroadcastWithAndWithoutAMessage() throws Exception {
        // /away with words broadcasts them behind "/afk", and the afk notices go to every online
        // player, the sender included.
        String printed = run("join Al", "join Bob", "Bob /afk", "Bob /away back soon");
        assertSent(printed, "[Al]  [msgMe] Bob has gone afk...", "[Bob]  [msgMe] Bob has gone afk...",
                "[Al]  [msgMe] Bob is still afk...", "[Bob]  [msgMe] Bob is still afk...",
                "[Al]  [msgMe] /afk back soon ");
    }

    @Test
    void backAndReReturnWithTheCountOnlyWhenAway() throws Exception {
        // /back while not afk gets the refusal. /re then ends the afk state and reports the one
        // stored message.
        String printed = run("join Al", "join Bob", "Bob /back", "Bob /afk", "Al /pm b hi", "Bob /re");
        assertSent(printed, "[Bob] §9 [§7msgMe§9] you were never away!");
        assertSent(printed, "[Al]  [msgMe] Bob has returned.", "[Bob]  [msgMe] Bob has returned.",
                "[Bob] §9 [§7msgMe§9] you received§7 1§9 message(s) while you were away.");
    }

    @Test
    void pmFindsTheReceiverByPrefix() throws Exception {
        // "BO" shows the prefix match ignores case. "/pm c" with no words nudges rather than
        // whispers.
        String printed = run("join Al", "join Bob", "join Cy", "Al /pm BO hello there", "Al /pm c",
                "Cy /afk lunch", "Al /pm cy you there?", "quit Bob", "Al /pm bob later", "Al /pm zed hi");
        assertSent(printed, "[Al] §9 psst >§f Bob§9:§7 hello there ", "[Bob]  §fAl§9 whispers...", "[Bob]  §9> §7hello there ");
        assertSent(printed, "[Al] §9 You nudged §fCy§9.", "[Cy]  §fAl§9 nudged you!");
        assertSent(printed, "[Al] §7 Cy§9 is afk... your message was saved for their return.",
                "[Al] §9[afk] > §7 lunch §9 <", "[Al] §9 psst >§f Cy§9:§7 you there? ");
        // A message to an afk player is both delivered and stored.
        assertEquals("null //  §fAl§7: you there? ", away("Cy"));
        assertSent(printed, "[Al] §9 [§7msgMe§9]§7 Bob§9 is currently offline...");
        assertEquals("null //  §fAl§7: later ", away("Bob"));
        // A prefix that matches no known player stores nothing.
        assertSent(printed, "[Al] §9 [§7msgMe§9] unknown recipient > §7 zed");
    }

    @Test
    void rRepliesToTheLastWriter() throws Exception {
        // /r before anyone has written to Bob has no target. After Al quits, the reply is stored
        // for him.
        String printed = run("join Al", "join Bob", "Bob /r hi", "Al /pm bob hello", "Bob /r hi back", "quit Al", "Bob /r bye");
        assertSent(printed, "[Bob] §9 No known last communication.");
        assertSent(printed, "[Bob] §9 psst >§f Al§9:§7 hi back ", "[Al]  §fBob§9 whispers...");
        assertSent(printed, "[Bob] §9 [§7msgMe§9]§7 Al§9 is currently offline...");
        assertEquals("null //  §fBob§7: bye ", away("Al"));
    }

    @Test
    void pContinuesWithTheLastReceiver() throws Exception {
        // /p reuses the last receiver of /pm. Before any /pm it has none.
        String printed = run("join Al", "join Bob", "Al /p hi", "Al /pm bob hello", "Al /p more", "quit Bob", "Al /p bye");
        assertSent(printed, "[Al] §9 No known last communication.");
        assertSent(printed, "[Al] §9 psst >§f Bob§9:§7 more ", "[Bob]  §fAl§9 whispers...", "[Bob]  §9> §7more ");
        assertSent(printed, "[Al] §9 [§7msgMe§9]§7 Bob§9 is currently offline...");
        assertEquals("null //  §fAl§7: bye ", away("Bob"));
    }

    @Test
    void playbackListsWhatWasStored() throws Exception {
        String printed = run("join Al", "join Bob", "Bob /afk", "Al /pm bob one", "Al /pm bob two", "Bob /playback");
        // Stored entries are numbered from 1 in the order they arrived.
        assertSent(printed, "[Bob] §9 [§7msgMe§9] these were received while you were away:",
                "[Bob] §9 [§71§9]   §fAl§7: one  ", "[Bob] §9 [§72§9]   §fAl§7: two ",
                "[Bob] §9 [§7msgMe§9] type§7 /clearplayback §9to clear them.");
    }

    @Test
    void clearplaybackAndClearEmptyTheStore() throws Exception {
        // /clear is an alias of /clearplayback.
        String printed = run("join Al", "join Bob", "Bob /afk", "Al /pm bob one", "Bob /clear", "Bob /playback");
        assertSent(printed, "[Bob] §9 [§7msgMe§9] playback history cleared.", "[Bob] §9 [§7msgMe§9] you have no stored messages.");
        // After clearing, the entry holds the text "null" rather than disappearing.
        assertEquals("null", away("Bob"));
    }

    @Test
    void modsListsOnlineAdminsAndSendsThemTheMessage() throws Exception {
        String printed = run("join Al admins", "join Bob", "Bob /mods anyone?");
        assertSent(printed, "[Bob] §9 Admins: Al ", "[Bob] §9 Moderators: ", "[Bob] §9 sent to 1 mods§f§9:§c anyone? ",
                "[Al] §f Bob§9 to mods:§c anyone? ");
    }

    @Test
    void modsWithNobodyOnlineStoresTheMessageForReview() throws Exception {
        // Bob's message goes to the "mods" entry while no moderator is online. Mo reads it, admin
        // Al clears it, and Mo's second review comes back empty.
        String printed = run("join Bob", "Bob /mods anyone?", "join Mo mods", "Mo /review",
                "join Al admins", "Al /clearreview", "Mo /review");
        assertSent(printed, "[Bob] §c Sorry, but there are no moderators online...",
                "[Bob] §7 Your message will be stored and delivered soon!");
        assertSent(printed, "[Mo] §9 [§71§9]   §fBob§7: anyone? ");
        assertSent(printed, "[Mo] §9 [§7msgMe§9] no messages received under mod absence.");
    }

    @Test
    void modsReachesModeratorsOfGroupMods() throws Exception {
        String printed = run("join Mo mods", "join Bob", "Bob /mods anyone?");
        assertSent(printed, "[Bob] §9 Moderators: Mo ", "[Bob] §9 sent to 1 mods§f§9:§c anyone? ",
                "[Mo] §f Bob§9 to mods:§c anyone? ");
    }

    @Test
    void reviewIsForModeratorsOnly() throws Exception {
        // Mo's review with nothing stored still prints the header and footer, while Bob has no
        // access.
        String printed = run("join Mo mods", "join Bob", "Mo /review", "Bob /review");
        assertSent(printed, "[Mo] §9 [§7msgMe§9] the following were sent while the mods were away:",
                "[Mo] §9 [§7msgMe§9] type§7 /clearreview §9to clear them.",
                "[Bob] §9 [§7msgMe§9] you do not have access to this command.");
    }

    @Test
    void clearreviewEmptiesTheReviewForAdmins() throws Exception {
        String printed = run("join Al admins", "Al /clearreview", "Al /review");
        assertSent(printed, "[Al] §9 [§7msgMe§9] mod message review cleared.",
                "[Al] §9 [§7msgMe§9] no messages received under mod absence.");
        // Clearing the review leaves "null" under the mods key.
        assertEquals("null", away("mods"));
    }

    @Test
    void lReplaysAModeratorsLastCommand() throws Exception {
        // Moderator Mo repeats /who with /l, and the replay runs the command again in full.
        String printed = run("join Mo mods", "Mo /who", "Mo /l");
        assertSent(printed, "[Mo] §9 [§7msgMe§9] replaying command:§7 /who ",
                "[Mo] §9 [§7msgMe§9] List of online players:", "[Mo] §f Mo §7/");
    }

    @Test
    void messagesForAnOfflinePlayerSurviveARestart() throws Exception {
        // The first run fills away.txt. freshFiles runs only before the test, so the file is still
        // there for the second run, whose server starts with no memory of Al or Bob.
        run("join Bob", "quit Bob", "join Al", "Al /pm bob hi");
        String printed = run("join Bob", "Bob /playback");
        assertSent(printed, "[Bob] §9 [§7msgMe§9] you received§7 1§9 message(s) while you were away.");
        assertSent(printed, "[Bob] §9 [§71§9]   §fAl§7: hi ");
    }
}
