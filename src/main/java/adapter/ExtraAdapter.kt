package adapter

// Field type on the article screen; nothing is called on it.
class ExtraAdapter
