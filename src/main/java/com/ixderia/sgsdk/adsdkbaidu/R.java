package com.ixderia.sgsdk.adsdkbaidu;

public final class R {

	private R() {
	}

	public static final class xml {
		private xml() {
		}

		public static final int bd_file_paths = 2131623936;
	}
}
