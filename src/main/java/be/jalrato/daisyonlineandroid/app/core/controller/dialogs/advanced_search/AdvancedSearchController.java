package be.jalrato.daisyonlineandroid.app.core.controller.dialogs.advanced_search;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.controller.SearchController;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.Choice;
import be.jalrato.daisyonlineandroid.app.core.model.advanced_search.MultipleChoiceItem;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The advanced search dialog. The search screen puts its options in the cache
 * (ADVANCED_SEARCH_ITEMS) before the dialog opens; each question is listed with its choices. The
 * choices ticked are applied only on search, which hands the options back on the bus.
 */
public class AdvancedSearchController extends BaseController implements IAdvancedSearchController {

    public interface UIHandler {

        void render(List<SimpleMultiAdapter.Item> items);
    }

    private final UIHandler uiHandler;
    private final List<MultipleChoiceItem> multipleChoiceItems;
    /**
     * The choices ticked in the dialog, so closing it without a search changes nothing.
     */
    private final Set<Choice> selected = new HashSet<>();

    public AdvancedSearchController(UIHandler uiHandler) {
        this.uiHandler = uiHandler;
        this.multipleChoiceItems = Cache.get(Key.ADVANCED_SEARCH_ITEMS);
    }

    public void initialize() {
        List<SimpleMultiAdapter.Item> items = new ArrayList<>();
        for (MultipleChoiceItem multipleChoiceItem : multipleChoiceItems) {
            items.add(multipleChoiceItem);
            for (Choice choice : multipleChoiceItem.getChoices()) {
                items.add(choice);
                if (choice.isSelected()) {
                    selected.add(choice);
                }
            }
        }
        uiHandler.render(items);
    }

    @Override
    public boolean isSelected(Choice choice) {
        return selected.contains(choice);
    }

    @Override
    public void select(Choice choice, boolean selected) {
        if (selected) {
            this.selected.add(choice);
        } else {
            this.selected.remove(choice);
        }
    }

    /**
     * SearchController runs its query again with these options.
     */
    public void search() {
        for (MultipleChoiceItem multipleChoiceItem : multipleChoiceItems) {
            for (Choice choice : multipleChoiceItem.getChoices()) {
                choice.setSelected(selected.contains(choice));
            }
        }
        RxBus.getInstance().post(new SearchController.AdvancedSearchSelection(multipleChoiceItems));
    }
}
