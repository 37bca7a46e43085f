/*
 * Drives the app as a whole under Robolectric: each test starts MainActivity and mostly acts
 * through touches, bar presses, back presses and drawn frames, then reads back NumberPuzzle's
 * board, moves and time. GameController and NumberPuzzle are shared singletons, so launch sets the
 * controller fields before setup, and a test that needs a given board restores it into
 * NumberPuzzle first. Touch points come from BoardMetrics, the same layout GameSurface computes.
 * Frames are drawn by calling draw directly, which advances the game clock by the given frame time
 * with no render thread running.
 */
package com.game.number

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.view.MotionEvent
import android.widget.FrameLayout
import com.hk.game.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's jobs, run through MainActivity and its game surface as the app joins them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {

    /**
     * Kept so tests can drive the activity's lifecycle, as pause, stop and destroy.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var surface: GameSurface

    /**
     * Starts MainActivity on a 3x3 normal game; with a board given, that board is the game.
     */
    private fun launch(vararg board: Int): MainActivity {
        // Set before setup, so the surface and board built during it see a 3x3 board in normal
        // order, and dealTiles starts no grow animation.
        GameController.getInstance().apply { width = 3; height = 3; mode = 0; animation = false; hard = false }
        // newGame sets the board size to 3x3, which restore keeps; GameController.resume returns
        // at once while tileCount is above zero, so a board restored here is not replaced by a
        // saved or new one.
        if (board.isNotEmpty()) {
            NumberPuzzle.newGame(3, 3)
            NumberPuzzle.restore(board.toMutableList(), 0, 0)
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        surface = controller.get().findViewById(R.id.gameSurface)
        return controller.get()
    }

    /**
     * Down and up at one point: GameSurface acts on buttons and tiles at the down, and on the
     * settings panel at the up with a horizontal distance of zero, which is a tap.
     */
    private fun touch(x: Float, y: Float) {
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Aims at the centre of a cell on the 3-column board: index 7 is column 1, row 2, so x is
     * gridLeft plus one step plus half a cell and y is panelHeight plus two steps plus half a
     * cell.
     */
    private fun tapCell(index: Int) {
        val step = BoardMetrics.getCellSize() + BoardMetrics.getGap()
        val half = BoardMetrics.getCellSize() / 2
        touch(BoardMetrics.getGridLeft() + step * (index % 3) + half, BoardMetrics.getPanelHeight() + step * (index / 3) + half)
    }

    /**
     * Presses a button of the bar: 0 new game, 1 pause, 2 settings.
     */
    private fun press(button: Int) = touch(BoardMetrics.getWidth() * (button + 0.5f) / 3, BoardMetrics.getButtonBarHeight() / 2)

    /**
     * Taps a row of the open settings panel: 0 mode, 1 blindfold, 2 width.
     */
    private fun tapSettingsRow(row: Int) {
        // Rows are counted one band below 15% of the height, each band 8.2% of the height, and the
        // +1 puts y one pixel inside the row; at 800 pixels high, row 2 is at 120 + 65 * 3 + 1 =
        // 316.
        val rowHeight = (BoardMetrics.getHeight() * 0.082f).toInt()
        touch(BoardMetrics.getWidth() / 2, (BoardMetrics.getHeight() * 0.15f).toInt() + rowHeight * (row + 1) + 1f)
    }

    /**
     * A Canvas with no bitmap and a null paint: the frame is drawn to advance NumberPuzzle's time
     * by frameTime, which draw skips while paused or solved.
     */
    private fun frame(frameTime: Long) = surface.draw(Canvas(), frameTime, null)

    /**
     * The numbers cell by cell, 0 for the blank.
     */
    private fun board() = (0 until NumberPuzzle.tileCount).map { NumberPuzzle.getTileAt(it) }

    @Test
    fun appStartsWithGameSurfaceAndBanner() {
        val activity = launch()
        val banner = activity.findViewById<FrameLayout>(R.id.adViewLayout)
        assertTrue(surface.isShown && surface.height > 0)
        // The banner holds one view and sits below the game surface.
        assertTrue(banner.isShown && banner.childCount == 1)
        assertTrue(banner.top >= surface.bottom)
    }

    @Test
    fun theRenderThreadRunsWhileTheSurfaceLives() {
        launch()
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Counts live GameRenderThread objects; pauseSurface joins the thread before it returns,
        // so the count is exact right after each step.
        fun renderThreads() = Thread.getAllStackTraces().keys.count { it is GameRenderThread && it.isAlive }
        // Calling the holder's callbacks by hand creates and destroys the surface.
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertEquals(1, renderThreads())
        // Pausing the activity is expected to end the thread as a destroyed surface does; a second
        // surfaceCreated then starts a new one.
        controller.pause()
        assertEquals(0, renderThreads())
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertEquals(1, renderThreads())
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertEquals(0, renderThreads())
    }

    @Test
    fun newGameDealsAFreshBoardAndItsTiles() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        tapCell(6)
        // The move made by tapping cell 6 is cleared to zero by the new game.
        press(0)
        assertEquals(0, NumberPuzzle.getMoves())
        val blank = board().indexOf(0)
        // beside is left of the blank unless the blank is in the first column, so blank 3 gives 4;
        // moving it shows the new tiles sit on the new board's cells.
        val beside = if (blank % 3 > 0) blank - 1 else blank + 1
        tapCell(beside)
        assertEquals(0, board()[beside])
        assertEquals(1, NumberPuzzle.getMoves())
    }

    @Test
    fun secondBarPressShowsInterstitialAndClosingItResetsTheCount() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        // The test expects no dialog on the first bar press and one on the second; once it is
        // closed, a third press shows no new one, so the same dialog stays the latest.
        press(1)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        press(1)
        val interstitial = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(interstitial.isShowing)
        interstitial.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the click before the next press.
        ShadowLooper.idleMainLooper()
        press(1)
        assertFalse(interstitial.isShowing)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === interstitial)
    }

    @Test
    fun tapBesideTheBlankMovesThatTileAndOthersMoveNothing() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        // The blank is at 7: cells 0 and 3 share neither its row nor its column, and cell 7 has no
        // tile, so none of these three taps moves anything.
        tapCell(0)
        tapCell(3)
        tapCell(7)
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 0, 8), board())
        tapCell(6)
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 0, 7, 8), board())
        assertEquals(1, NumberPuzzle.getMoves())
    }

    @Test
    fun tapAlongTheBlanksRowOrColumnSlidesEveryTileBetween() {
        launch(1, 2, 3, 0, 4, 5, 6, 7, 8)
        // Blank at 3: tapping 5 slides tile 4 and then tile 5 one cell left, two moves, because
        // getMovableIndices lists the cell nearest the blank first; tapping 8 then slides one tile
        // up, three moves in all.
        tapCell(5)
        assertEquals(listOf(1, 2, 3, 4, 5, 0, 6, 7, 8), board())
        tapCell(8)
        assertEquals(listOf(1, 2, 3, 4, 5, 8, 6, 7, 0), board())
        assertEquals(3, NumberPuzzle.getMoves())
    }

    @Test
    fun solvingTheLastMoveEndsTheGame() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        tapCell(6)
        frame(500)
        // Cell 6 is now the blank and has no tile, so this tap does nothing; tapping 8 slides 7
        // and 8 left and solves the board at three moves.
        tapCell(6)
        tapCell(8)
        assertTrue(NumberPuzzle.isSolved())
        // Once solved, neither this 1000 ms frame nor the tap on 7 changes the time or the board.
        frame(1000)
        tapCell(7)
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8, 0), board())
        assertEquals(3, NumberPuzzle.getMoves())
        assertEquals(500L, NumberPuzzle.getElapsed())
    }

    @Test
    fun pauseStopsTheTimeAndTheTiles() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        tapCell(6)
        frame(500)
        press(1)
        // While paused this frame adds no time and the tap on cell 7 moves nothing; after
        // resuming, the next frame counts, 500 + 1000 = 1500.
        frame(1000)
        tapCell(7)
        assertEquals(500L, NumberPuzzle.getElapsed())
        assertEquals(1, NumberPuzzle.getMoves())
        press(1)
        frame(1000)
        assertEquals(1500L, NumberPuzzle.getElapsed())
    }

    @Test
    fun settingsOpenFromTheBarAndTheWidthRowDealsAWiderBoard() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        press(2)
        // The width row on a board 3 wide steps it to 4, and the new 4x3 game has 12 cells and no
        // moves.
        tapSettingsRow(2)
        assertEquals(4, GameController.getInstance().width)
        assertEquals(12, NumberPuzzle.tileCount)
        assertEquals(0, NumberPuzzle.getMoves())
    }

    @Test
    fun backClosesTheSettingsPanelThenFinishes() {
        val activity = launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        press(2)
        // The first back only closes the panel, so the next touch reaches the tiles; with no panel
        // open the second back finishes the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        tapCell(6)
        assertEquals(1, NumberPuzzle.getMoves())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSavedSettingIsReadBackAfterARestart() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        press(2)
        // Row 0 sets the mode to 1 and row 2 widens the board to 4.
        tapSettingsRow(0)
        tapSettingsRow(2)
        // A new controller, as a restarted app makes, reads the settings back.
        val restarted = GameController::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        assertEquals(4, restarted.width)
        assertEquals(1, restarted.mode)
    }

    @Test
    fun theGameStoredOnPauseComesBackOnResume() {
        launch(1, 2, 3, 4, 5, 6, 7, 0, 8)
        // Tile 5, above the blank at 7, slides down, giving the board checked after resume.
        tapCell(4)
        frame(2000)
        // Expected to store the game through GameController.pause, which keeps the tiles, moves
        // and time and marks a save only for an unsolved game.
        controller.pause().stop().destroy()
        // The next start has no board, as after a restart.
        NumberPuzzle.restore(ArrayList(), 0, 0)
        launch()
        assertEquals(listOf(1, 2, 3, 4, 0, 6, 7, 5, 8), board())
        assertEquals(1, NumberPuzzle.getMoves())
        assertEquals(2000L, NumberPuzzle.getElapsed())
        // The restored board still plays: tile 6, right of the blank at 4, slides left.
        tapCell(5)
        assertEquals(listOf(1, 2, 3, 4, 6, 0, 7, 5, 8), board())
    }

    @Test
    fun ratingPromptShowsOnceLaunchesAndTimeAreMetAndRateOpensTheStore() {
        launch()
        launch()
        // Two launches show no prompt; moving first_launch two days back makes the third launch
        // show it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        RuntimeEnvironment.getApplication().getSharedPreferences("rating.preference", Context.MODE_PRIVATE).edit()
            .putLong("first_launch", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit()
        val activity = launch()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        // Rate sets never and opens the store page for the package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.hk.game.number", store.dataString)
        launch()
        // With never set, showIfNeeded returns at once, so no new dialog replaces the old one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === prompt)
    }
}
