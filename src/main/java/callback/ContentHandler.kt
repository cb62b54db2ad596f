package callback

// Field type on the article screen; nothing is called on it.
interface ContentHandler
