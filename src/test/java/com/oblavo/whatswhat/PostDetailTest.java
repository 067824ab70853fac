/*
 * Covers the post detail screen as it is reached from the topic list. openFromList starts
 * TopicsDetailsActivity, waits for the first ten rows, taps one and builds DetailPosts from that
 * intent. It returns the controller so tests can stop and start the screen. The tests check
 * heading, author, content, the image request and comments; a post without comments or image;
 * posting a comment through the dialog and seeing it after a restart; a server error while posting
 * and reloading; the app's checks on comment, name and email; and the share and Up actions.
 */
package com.oblavo.whatswhat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.oblavo.whatswhat.activity.DetailPosts;
import com.oblavo.whatswhat.fragments.FragmentListOfPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostDetailTest extends WithBackend {

    /** Taps the row of the topic list (newest first: 0 is "Koalas sleep", 1 "Honey keeps"). */
    private ActivityController<DetailPosts> openFromList(int position) throws InterruptedException {
        TopicsDetailsActivity topics = Robolectric.buildActivity(TopicsDetailsActivity.class).setup().get();
        RecyclerView list = postList(fragment(topics, FragmentListOfPost.class));
        // Ten rows mean the first page has arrived; tapping earlier could reach a row that does
        // not exist yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        Intent intent = tap(list, position);
        // setup runs create, start and resume, so the comment load has begun before any test reads
        // the screen.
        return Robolectric.buildActivity(DetailPosts.class, intent).setup();
    }

    private static String text(DetailPosts activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView comments(DetailPosts activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerViewComments);
    }

    private static String commentText(DetailPosts activity, int position, int id) {
        return ((TextView) row(comments(activity), position).itemView.findViewById(id)).getText().toString();
    }

    private static Dialog openCommentDialog(DetailPosts activity, String comment) {
        ((EditText) activity.findViewById(R.id.editTextComment)).setText(comment);
        activity.findViewById(R.id.buttonSubmitComment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String name, String email) {
        ((EditText) dialog.findViewById(R.id.comment_post_name_editText)).setText(name);
        ((EditText) dialog.findViewById(R.id.comment_post_email_editText)).setText(email);
        dialog.findViewById(R.id.submit_comment_btn).performClick();
    }

    @Test
    public void detailShowsThePostAndItsComments() throws InterruptedException {
        DetailPosts activity = openFromList(0).get();

        assertEquals("Interesting Facts: Koalas sleep", text(activity, R.id.textViewHeading));
        assertEquals("Arjun Das", text(activity, R.id.textViewAuthor));
        assertEquals("Koalas sleep up to 22 hours a day.", text(activity, R.id.textViewPostContent));
        // The image view's tag holds Glide's Request, and a running or complete request shows that
        // a load started for the post's image.
        Request image = (Request) activity.findViewById(R.id.imageViewPosts).getTag();
        assertTrue(image.isRunning() || image.isComplete());

        // Comments arrive asynchronously, and the adapter appears only once they are shown.
        waitFor(() -> comments(activity).getAdapter() != null);
        assertEquals(2, comments(activity).getAdapter().getItemCount());
        assertEquals("Ravi", commentText(activity, 0, R.id.autherName));
        assertEquals("2026-11-02 09:15:00", commentText(activity, 0, R.id.datePosted));
        assertEquals("Twenty two hours, really?", commentText(activity, 0, R.id.commentContent));
        assertEquals("Anita", commentText(activity, 1, R.id.autherName));
    }

    @Test
    public void postWithoutCommentsOrImage() throws InterruptedException {
        DetailPosts activity = openFromList(1).get();

        assertEquals("Interesting Facts: Honey keeps", text(activity, R.id.textViewHeading));
        // With no comments, error_msg shows the empty-state text and no adapter is ever set.
        assertEquals("Be the first to respond", text(activity, R.id.error_msg));
        assertNull(comments(activity).getAdapter());
        // A null tag means no Glide request was made, since this post has no image.
        assertNull(((ImageView) activity.findViewById(R.id.imageViewPosts)).getTag());
    }

    @Test
    public void postedCommentIsListedWhenTheScreenStartsAgain() throws InterruptedException {
        ActivityController<DetailPosts> controller = openFromList(0);
        DetailPosts activity = controller.get();
        // The surrounding spaces check trimming: the comment is later listed as the bare sentence.
        Dialog dialog = openCommentDialog(activity, "  So would I.  ");
        assertTrue(dialog.isShowing());

        submit(dialog, "Kiran", "kiran@example.com");
        waitFor(() -> "Your comment has been Posted. Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());

        // Stopping and starting the activity reloads the comments. The new one comes third, after
        // the two that were already there.
        controller.stop().start();
        waitFor(() -> comments(activity).getAdapter().getItemCount() == 3);
        assertEquals("Kiran", commentText(activity, 2, R.id.autherName));
        assertEquals("So would I.", commentText(activity, 2, R.id.commentContent));
    }

    @Test
    public void serverErrorAsksToTryAgain() throws InterruptedException {
        ActivityController<DetailPosts> controller = openFromList(0);
        DetailPosts activity = controller.get();
        waitFor(() -> comments(activity).getAdapter() != null);
        // Switching the backend after the comments have loaded makes only the calls after this
        // point fail.
        pointAtMissingScripts();

        Dialog dialog = openCommentDialog(activity, "Nice");
        submit(dialog, "Kiran", "kiran@example.com");
        waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the dialog stays open, so the user can send again without retyping.
        assertTrue(dialog.isShowing());

        ShadowToast.reset();
        controller.stop().start();
        // The reload on start fails too, and it keeps the two earlier comments instead of clearing
        // the list.
        waitFor(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, comments(activity).getAdapter().getItemCount());
    }

    @Test
    public void commentChecksRefuse() throws InterruptedException {
        DetailPosts activity = openFromList(0).get();
        // A comment made only of spaces counts as empty: no dialog opens and a toast asks for the
        // comment first.
        assertNull(openCommentDialog(activity, "   "));
        assertEquals("Write Comment First. Then Submit", ShadowToast.getTextOfLatestToast());

        Dialog dialog = openCommentDialog(activity, "Nice");
        EditText name = (EditText) dialog.findViewById(R.id.comment_post_name_editText);
        EditText email = (EditText) dialog.findViewById(R.id.comment_post_email_editText);
        // A 256-character name is refused the same way as an empty one.
        char[] tooLong = new char[256];
        Arrays.fill(tooLong, 'a');
        // Each row holds a name, an email, the expected toast and the field that should then have
        // focus. An email without an at sign gets its own toast.
        String[][] refused = {
                {"", "kiran@example.com", "Fill All Fields Correctly First", "name"},
                {new String(tooLong), "kiran@example.com", "Fill All Fields Correctly First", "name"},
                {"Kiran", "", "Fill All Fields Correctly First", "email"},
                {"Kiran", "kiran.example.com", "Email Not Valid", "email"},
        };
        for (String[] attempt : refused) {
            ShadowToast.reset();
            submit(dialog, attempt[0], attempt[1]);
            assertEquals(attempt[2], ShadowToast.getTextOfLatestToast());
            assertTrue(attempt[3] + " is focused", (attempt[3].equals("name") ? name : email).isFocused());
            // The dialog stays open after every refusal, so the one dialog is reused for each row.
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void shareSendsHeadingAndLinkAndUpGoesBack() throws InterruptedException {
        DetailPosts activity = openFromList(0).get();

        // RoboMenuItem lets the handler run without inflating the menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is the prefix, the heading, two spaces and the post's link, which is
        // built from the backend port.
        assertEquals("Check Out : Interesting Facts: Koalas sleep  http://localhost:" + backend.port() + "/?p=24",
                send.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
