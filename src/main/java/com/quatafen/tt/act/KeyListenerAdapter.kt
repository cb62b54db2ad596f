package com.quatafen.tt.act

// Field type on the article screen; nothing is called on it.
class KeyListenerAdapter
