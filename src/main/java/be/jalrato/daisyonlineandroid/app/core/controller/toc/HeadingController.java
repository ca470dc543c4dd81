package be.jalrato.daisyonlineandroid.app.core.controller.toc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.readable.DaisyReadable;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationElement;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the heading tree of the open DAISY book from its navigation elements, with the heading
 * being played marked and its parents expanded. A selected heading is played from its start.
 */
public class HeadingController extends BaseController implements IHeadingController {

    private final UIHandler uiHandler;

    private final List<TreeNode<Heading>> headings = new ArrayList<>();
    private TreeNode<Heading> currentlyPlayingHeading;

    public HeadingController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    public void initialize() {
        uiHandler.renderHeadings(headings);
        uiHandler.renderPosition(currentlyPlayingHeading);
    }

    /**
     * The heading's position is its index among the navigation elements.
     */
    @Override
    public void select(Heading heading) {
        RxBus.getInstance().post(new BookHeadingNavigatedEvent(heading.getPosition()));
        uiHandler.renderReader();
    }

    private void init() {
        AsyncDaisyBook book = ((DaisyReadable) Cache.get(Key.READABLE)).source;
        List<NavigationElement> elements = book.getNavigationElements();
        int current = book.getCurrentNavigationElementIndex();

        // The elements come in reading order with their levels, e.g. 1,2,2,1: a heading becomes a
        // child of the nearest heading before it with a lower level, or a root when there is none.
        List<TreeNode<Heading>> path = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            NavigationElement element = elements.get(i);
            TreeNode<Heading> node = new TreeNode<>(new Heading(i, element.getTitle(), 0, element.getLevel(), null));

            while (!path.isEmpty() && path.get(path.size() - 1).getItem().getLevel() >= element.getLevel()) {
                path.remove(path.size() - 1);
            }
            if (path.isEmpty()) {
                headings.add(node);
            } else {
                TreeNode<Heading> parent = path.get(path.size() - 1);
                parent.addChild(node);
                node.setParent(parent);
            }
            path.add(node);

            if (i == current) {
                node.getItem().setCurrentlyPlaying(true);
                for (TreeNode<Heading> expanded = node; expanded != null; expanded = expanded.getParent()) {
                    expanded.setExpanded(true);
                }
                currentlyPlayingHeading = node;
            }
        }
    }

    public interface UIHandler {
        void renderHeadings(List<TreeNode<Heading>> headings);
        void renderPosition(TreeNode<Heading> position);
        void renderReader();
    }

    /**
     * Asks the player to play the navigation element at index from its start.
     */
    public static class BookHeadingNavigatedEvent {

        public final int index;

        public BookHeadingNavigatedEvent(int index) {
            this.index = index;
        }
    }
}
