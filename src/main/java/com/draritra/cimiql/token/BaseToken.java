package com.draritra.cimiql.token;

import com.draritra.cimiql.CimException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of query and request tokens: a token holds its components and knows its parent, so a
 * component can reach the token at the top of its tree.
 */
public abstract class BaseToken<T extends BaseToken<T>> {

    private final List<T> fComponents;
    private T fParent;

    public BaseToken() {
        this(null);
    }

    /**
     * A null list stands for "no components", as the internal method factory passes it for a call
     * without arguments.
     */
    public BaseToken(final List<T> components) {
        // A given list is kept, not copied, so later changes the caller makes to it show in the
        // token.
        fComponents = (components == null) ? new ArrayList<T>() : components;
    }

    public List<T> getComponents() {
        return fComponents;
    }

    /**
     * The components that are instances of any of the types, in component order.
     */
    public List<T> getComponents(final Class<?>... types) {
        final List<T> components = new ArrayList<>();
        for (T component : fComponents) {
            for (Class<?> type : types) {
                if (type.isInstance(component)) {
                    components.add(component);
                    // A component that matches several types is added only once.
                    break;
                }
            }
        }
        return components;
    }

    /**
     * Returns null when no component is of the type.
     */
    public T findFirstComponent(final Class<?> type) {
        for (T component : fComponents) {
            if (type.isInstance(component)) {
                return component;
            }
        }
        return null;
    }

    public void addComponent(final T component) {
        // The new component's parent stays unset until finalizeComposition runs.
        fComponents.add(component);
    }

    public T getParent() {
        return fParent;
    }

    public void setParent(final T parent) {
        fParent = parent;
    }

    /**
     * The topmost ancestor; a token without a parent is its own root.
     */
    @SuppressWarnings("unchecked")
    public T getRoot() {
        T root = (T) this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /**
     * Components are added before their parent is known, so the links upwards are set once the
     * token tree is complete.
     */
    @SuppressWarnings("unchecked")
    public void finalizeComposition() {
        for (T component : fComponents) {
            // The parent is set before the recursion, so a component's own finalizeComposition can
            // already reach the root.
            component.setParent((T) this);
            component.finalizeComposition();
        }
    }

    /**
     * Lets every component check that the statement it belongs to is complete.
     */
    public void finalizeStatement() throws CimException {
        // Depth-first. The first component that throws stops the rest from being checked.
        for (T component : fComponents) {
            component.finalizeStatement();
        }
    }

    /**
     * The parent is left out, since a parent's hash already covers its components.
     */
    @Override
    public int hashCode() {
        int hash = 11;
        hash = 13 * hash + getClass().hashCode();
        // The hash follows the components, so adding a component changes it.
        hash = 17 * hash + fComponents.hashCode();
        return hash;
    }
}
