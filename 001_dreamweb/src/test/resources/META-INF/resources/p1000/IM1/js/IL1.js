// list IL1
