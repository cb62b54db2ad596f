package item

// Field type on the article screen; nothing is called on it.
class ListItemManager
