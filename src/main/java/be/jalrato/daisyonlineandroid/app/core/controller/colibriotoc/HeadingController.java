/*
 * Turns a publication's table-of-contents and landmarks navigation into a tree of Heading nodes
 * for a list UI, and lets the user jump to one of them. The constructor reads the Colibrio model
 * and the last known navigation item from Cache. HeadingsBuilder then flattens the navigation
 * items depth-first into levelled headings and rebuilds those into TreeNode roots, marking and
 * expanding the branch that holds the current item. initialize() pushes the tree and that node to
 * the UIHandler, and select() posts a ColibrioLocatorEvent on RxBus before asking the UI to show
 * the reader again.
 */
package be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.colibrio.ColibrioModel;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import com.annimon.stream.Stream;
import com.colibrio.core.locator.SimpleLocatorData;
import com.colibrio.readingsystem.base.NavigationCollectionType;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationCollectionData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationData;
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

import java.util.ArrayList;
import java.util.List;

public class HeadingController extends BaseController implements IHeadingController {

    private final UIHandler uiHandler;

    private List<TreeNode<Heading>> headings;
    private ReaderPublicationNavigationItemData currentNavItemData;
    /**
     * Node matching the cached current navigation item; stays null when nothing is cached or no
     * heading matches.
     */
    private TreeNode<Heading> currentlyPlayingHeading;

    public HeadingController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        init();
    }

    public void initialize() {
        uiHandler.renderHeadings(headings);
        uiHandler.renderPosition(currentlyPlayingHeading);
    }

    @Override
    public void select(Heading heading) {
        // A heading without a locator posts no event, so the UI only returns to the reader without
        // moving.
        if (heading.getLocator() != null) {
            RxBus.getInstance().post(new ColibrioLocatorEvent(heading.getLocator()));
        }
        uiHandler.renderReader();
    }

    private void init(){
        ColibrioModel model = Cache.get(Key.COLIBRIO_MODEL);

        // When nothing is cached the field keeps its null default, and the builder then marks no
        // heading as playing.
        if (Cache.get(Key.COLIBRIO_CURRENT_NAV_ITEM) != null) {
            currentNavItemData = Cache.get(Key.COLIBRIO_CURRENT_NAV_ITEM);
        }

        // currentlyPlayingHeading is still null here because init() runs only from the
        // constructor, so the builder's result alone decides it.
        HeadingsBuilder builder = new HeadingsBuilder(currentlyPlayingHeading, currentNavItemData, model.getNavigationData());
        headings = builder.getHeadings();
        currentlyPlayingHeading = builder.getCurrentlyPlayingHeading();
    }

    public interface UIHandler {
        void renderHeadings(List<TreeNode<Heading>> headings);
        void renderPosition(TreeNode<Heading> position);
        void renderReader();
    }

    public static class ColibrioLocatorEvent {

        public final SimpleLocatorData locatorData;

        public ColibrioLocatorEvent(SimpleLocatorData locatorData) {
            this.locatorData = locatorData;
        }
    }

    /**
     * Does all its work in the constructor; the getters only return what that single pass
     * produced.
     */
    public static class HeadingsBuilder {

        private final List<TreeNode<Heading>> headings;
        private final ReaderPublicationNavigationItemData currentNavItemData;
        private TreeNode<Heading> currentlyPlayingHeading;

        public HeadingsBuilder(TreeNode<Heading> currentlyPlayingHeading, ReaderPublicationNavigationItemData currentNavItemData, ReaderPublicationNavigationData navigationData) {
            this.currentNavItemData = currentNavItemData;
            this.currentlyPlayingHeading = currentlyPlayingHeading;
            headings = buildTree(buildHeadings(navigationData));
        }

        public List<TreeNode<Heading>> getHeadings() {
            return headings;
        }

        public TreeNode<Heading> getCurrentlyPlayingHeading() {
            return currentlyPlayingHeading;
        }

        public ReaderPublicationNavigationItemData getCurrentNavItemData() {
            return currentNavItemData;
        }

        private List<Heading> buildHeadings(ReaderPublicationNavigationData navigationData) {
 			List<Heading> headings = new ArrayList<>();

			// Keeps only TOC and LANDMARKS collections, in their given order. Each starts at level
			// 1, so the top items of both become tree roots.
			List<ReaderPublicationNavigationCollectionData> navCollections = Stream.of(navigationData.getNavigationCollections())
				.filter(data -> data.getType() == NavigationCollectionType.TOC ||
						data.getType() == NavigationCollectionType.LANDMARKS)
				.toList();

			for (ReaderPublicationNavigationCollectionData data : navCollections) {
				headings.addAll(buildChildHeadings(data.getChildren(), 1, null));
			}
			return headings;
        }

        /**
         * Flattens items depth-first: each item is added before its descendants, and those get
         * level + 1. position counts siblings within one call only, so it restarts at 0 for every
         * child list. An item equal to the cached current item is flagged as playing.
         */
        private List<Heading> buildChildHeadings(List<ReaderPublicationNavigationItemData> children, int level, String title) {
            List<Heading> headings = new ArrayList<>();
            int position = 0;
            for (ReaderPublicationNavigationItemData child : children) {
                Heading heading = new Heading(position, child.getTextContent(), 0, level, child.getLocator());
                if (currentNavItemData != null && currentNavItemData.equals(child)) {
                    heading.setCurrentlyPlaying(true);
                }

                headings.add(heading);
                position++;
                if (!child.getChildren().isEmpty()) {
                    headings.addAll(buildChildHeadings(child.getChildren(), level + 1, child.getTextContent()));
                }
            }
            return headings;
        }

        /**
         * Rebuilds a tree from the flat depth-first list using levels alone; currentNode is the
         * last node added and currentLevel is the level of the last root. For levels 1,2,3,2,1: A
         * becomes a root, B a child of A, C a child of B; the next 2 is shallower than C, so the
         * climb passes C and B (levels 3 and 2 are at least 2) and stops at A; the final 1 equals
         * currentLevel and starts a new root.
         */
        private List<TreeNode<Heading>> buildTree(List<Heading> headings) {
            List<TreeNode<Heading>> tree = new ArrayList<>();
            TreeNode<Heading> currentNode = null;
            int currentLevel = -1;
            for (Heading heading : headings) {
                // The first heading, and any later one at the last root's level, opens a new root.
                if (tree.isEmpty() || heading.getLevel() == currentLevel) {
                    currentNode = new TreeNode<>(heading);
                    tree.add(currentNode);
                    currentLevel = heading.getLevel();

                    // A playing root needs only itself expanded. When several headings match, the
                    // last one processed wins.
                    if (heading.isCurrentlyPlaying()) {
                        currentNode.setExpanded(true);
                        currentlyPlayingHeading = currentNode;
                    }
                } else {
                    TreeNode<Heading> nodeToAdd = new TreeNode<>(heading);
                    if (heading.getLevel() > currentNode.getItem().getLevel()) {
                        currentNode.addChild(nodeToAdd);
                        nodeToAdd.setParent(currentNode);
                    } else if (heading.getLevel() == currentNode.getItem().getLevel()) {
                        currentNode.getParent().addChild(nodeToAdd);
                        nodeToAdd.setParent(currentNode.getParent());
                    } else {
                        // Climbs until it reaches a node shallower than the new heading; that node
                        // becomes its parent.
                        while (currentNode.getItem().getLevel() >= nodeToAdd.getItem().getLevel()) {
                            currentNode = currentNode.getParent();
                        }
                        nodeToAdd.setParent(currentNode);
                        currentNode.addChild(nodeToAdd);
                    }

                    // If the heading is currently playing, expand it and all its parents
                    if (heading.isCurrentlyPlaying()) {
                        TreeNode<Heading> parentNode = nodeToAdd;
                        while (parentNode != null) {
                            parentNode.setExpanded(true);
                            parentNode = parentNode.getParent();
                        }
                        currentlyPlayingHeading = nodeToAdd;
                    }

                    // The new node becomes the reference point for the next heading's level
                    // comparison.
                    currentNode = nodeToAdd;
                }
            }
            return tree;
        }
    }

}
