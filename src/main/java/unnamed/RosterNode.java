package unnamed;

/** Node of the roster tree (the elements of AppContext.getGroups()). */
public class RosterNode {
    public String name;
}
