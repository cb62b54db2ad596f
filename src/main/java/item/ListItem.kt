package item

// Element type of the article screen's listItems; nothing is called on it.
class ListItem<T>
