package helper

// Returned by NewsDetailActivity.getDetailHelper(); nothing is called on it.
interface DetailHelper
