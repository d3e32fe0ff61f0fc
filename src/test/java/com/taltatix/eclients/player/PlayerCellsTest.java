/*
 * Exercises the live player's switch between four cells and one, through the VideoPlayerActivity
 * static views imported above. Each test opens the live on Entrée, fills cells through the add
 * buttons and the picker, moves the selection with tapCell, swipe and drag, and checks which play
 * sessions the camera servers see open or closed. The picker's names change as cells fill and
 * empty, leaving out cameras already shown. Every test ends with leave(player).
 */
package com.taltatix.eclients.player;

import static com.sytatix.VideoPlayerActivity.*;
import static com.taltatix.eclients.testing.AppDriver.*;
import static com.taltatix.eclients.testing.PlayerSteps.*;
import static org.junit.Assert.*;

import android.view.View;

import com.sytatix.VideoPlayerActivity;
import com.taltatix.eclients.host.CameraServers.PlaySession;
import com.taltatix.eclients.testing.AppRule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

/** The player's four cells and one: adding a camera from the picker, 1 and 4 cells, selection, swipes, removal. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCellsTest {

    @Rule
    public final AppRule rule = new AppRule();

    @Test
    public void camerasInFourCellsAndInOne() {
        ActivityController<VideoPlayerActivity> player = openLive();
        PlaySession entree = waitStreaming("101");
        // openLive4 toggles between one cell and four; here it goes to four, so the other three
        // frames show.
        tap(openLive4);
        assertTrue(fl12.isShown() && fl21.isShown() && fl22.isShown());
        tap(addbtn12);
        assertEquals("Jardin,Garage", pickerNames());
        pick("Jardin");
        PlaySession jardin = waitStreaming("102");
        tapCell(tv12);
        assertEquals("Jardin", nameCamera.getText().toString());
        waitFor("the live of Jardin", () -> muet.isEnabled());
        tap(muet);

        // Back to one cell: the selected cell 12 is the one kept.
        tap(openLive4);
        assertTrue(fl12.isShown());
        assertFalse(fl11.isShown());
        // Swiping moves the single cell to the next camera, Garage, which is offline, and Jardin's
        // session is closed.
        swipe(tv12, true);
        assertEquals("Garage", nameCamera.getText().toString());
        assertEquals("Caméra hors ligne", shownText(text12));
        waitFor("Jardin's session closed", () -> !jardin.isOpen());
        // Swiping back returns to Jardin and opens a new session for it.
        swipe(tv12, false);
        assertEquals("Jardin", nameCamera.getText().toString());
        PlaySession jardinAgain = waitStreaming("102");
        waitFor("the live of Jardin", () -> muet.isEnabled());
        List<byte[]> played = new CopyOnWriteArrayList<>();
        // Collects the PCM written to any AudioTrack from here on, so only sound after the next
        // mute tap counts.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.add(pcm));
        tap(muet);
        waitFor("Jardin's sound", () -> !played.isEmpty());

        tap(openLive4);
        tapCell(tv11);
        assertEquals("Entrée", nameCamera.getText().toString());
        // Deleting the selected Entrée cell closes its session, shows the add button in its place
        // and clears the header name.
        tap(deleteBtn);
        waitFor("Entrée's session closed", () -> !entree.isOpen());
        assertTrue(addbtn11.isShown());
        assertEquals("", nameCamera.getText().toString());
        // Over 500 of clock the remaining Jardin session must keep one socket and keep sending, so
        // removing another cell leaves it alone.
        long sent = jardinAgain.getPacketsSent();
        run(500);
        assertEquals(1, jardinAgain.getSockets());
        assertTrue(jardinAgain.getPacketsSent() > sent);
        tap(addbtn11);
        // With Entrée removed it is offered again, after Garage.
        assertEquals("Garage,Entrée", pickerNames());
        pick("Garage");
        assertEquals("Caméra hors ligne", shownText(text11));
        leave(player);
    }

    @Test
    public void aCellDraggedOntoTheHeaderIsEmptied() {
        ActivityController<VideoPlayerActivity> player = openLive();
        View header = player.get().findViewById(com.taltatix.eclients.R.id.header_layout);
        tap(openLive4);
        tap(addbtn21);
        pick("Jardin");
        PlaySession jardin = waitStreaming("102");
        // With true the drop on the header empties the cell and closes its session; the drag with
        // false below leaves Entrée playing.
        drag(tv21, header, true);
        waitFor("Jardin's session closed", () -> !jardin.isOpen());
        assertTrue(addbtn21.isShown());
        // Recording is not offered once the cell is emptied.
        assertFalse(recordVideo.isEnabled());

        tapCell(tv11);
        assertEquals("Entrée", nameCamera.getText().toString());
        drag(tv11, header, false);
        assertEquals("Entrée", nameCamera.getText().toString());
        assertTrue(recordVideo.isEnabled());
        assertTrue(session("101").isOpen());
        tap(addbtn22);
        // Jardin is offered again since its cell was emptied.
        assertEquals("Garage,Jardin", pickerNames());
        leave(player);
    }

    @Test
    public void oneCellShowsTheSelectedOneAndFourFreeACameraShownTwice() {
        ActivityController<VideoPlayerActivity> player = openLive();
        tap(openLive4);
        tap(addbtn12);
        pick("Jardin");
        waitStreaming("102");
        tapCell(tv12);
        tap(openLive4);
        assertTrue(fl12.isShown());
        assertFalse(fl11.isShown() || fl21.isShown() || fl22.isShown());
        // In one cell, swiping back from Jardin reaches Entrée, now shown in both cell 11 and cell
        // 12.
        swipe(tv12, false);
        assertEquals("Entrée", nameCamera.getText().toString());
        // Two open sessions, both past three packets, none left for 102, and recording offered.
        waitFor("Entrée's live in two cells", () -> openSessions().size() == 2 && session("102") == null
                && openSessions().stream().allMatch(s -> s.getPacketsSent() > 3) && recordVideo.isEnabled());

        tap(openLive4);
        assertTrue(fl11.isShown() && fl12.isShown() && fl21.isShown() && fl22.isShown());
        // Going back to four cells frees the duplicate: cell 11 shows its add button while the
        // selected cell 12 keeps Entrée.
        waitFor("one of Entrée's cells freed", () -> openSessions().size() == 1);
        assertTrue(addbtn11.isShown());
        assertEquals("Entrée", nameCamera.getText().toString());
        assertSame(tv12, clickedLayout);
        leave(player);
    }
}
